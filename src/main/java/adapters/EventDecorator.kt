package adapters

import transport.TransportEvent

// A transport backend, which adds what it needs to an event before the event is stored.
fun interface EventDecorator {
    fun decorate(event: TransportEvent): TransportEvent
}
