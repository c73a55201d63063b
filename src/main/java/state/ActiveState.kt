package state

// The state that changes make active: its label and the controller that publishes it.
class ActiveState {
    @JvmField
    var label: String? = null
    @JvmField
    val controller = Controller()

    // refresh publishes what changed: a dirty controller counts one more version.
    class Controller {
        @JvmField
        val node = Node()
        @JvmField
        var dirty = false
        @JvmField
        var version = 0

        fun refresh() {
            if (dirty) {
                dirty = false
                version++
            }
        }
    }

    class Node {
        @JvmField
        val cache = Cache()
    }

    class Cache {
        @JvmField
        val snapshots = HashMap<Any, Any>()
    }
}

class StateChangeOwner(target: ActiveState) {
    @JvmField
    val holder = Holder(target)

    class Holder(@JvmField var target: ActiveState)
}

// A change of state, with the snapshot to keep under its key, if any.
class StateEntry(private val key: Any, private val snapshot: Any?) {
    fun key() = key

    fun snapshot() = snapshot
}
