package persistence

import transport.TransportEvent
import transport.TransportTarget

// The events waiting for their transport, with their targets; runGuarded runs a block as one critical section.
class EventStore {
    @JvmField
    val events = ArrayList<Pair<TransportTarget, TransportEvent>>()

    fun persist(target: TransportTarget, event: TransportEvent) {
        events.add(target to event)
    }

    fun runGuarded(block: Runnable) = synchronized(this) { block.run() }
}
