package observe

import host.HostActivity
import host.LifecycleHook

// A lifecycle observer that hands each event on by kind: 1 tells the hook (first) of the
// activity's (second) event.
class ObserverAdapter(@JvmField val kind: Int, private val first: Any?, private val second: Any?) {
    fun onStateChanged(event: String) {
        if (kind == 1) (first as LifecycleHook).onStateChanged(second as HostActivity, event)
    }
}
