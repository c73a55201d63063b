package scheduling

import adapters.EventDecorator
import persistence.EventStore
import java.util.logging.Logger

// Schedules events: each goes, decorated by its target's backend, into the work queue's store.
class EventScheduler(@JvmField val workQueue: EventStore) {
    @JvmField
    val backends = Backends()

    class Backends {
        @JvmField
        val byName = HashMap<String, EventDecorator>()

        fun lookup(name: String) = byName[name]
    }

    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger("EventScheduler")
    }
}
