/*
 * Each of the six lifecycle callbacks passes its event name to the activity's Lifecycle, which
 * hands it to every registered observer. Super runs first in each callback, so observers see an
 * event only after the platform has handled it.
 */
package host

import android.app.Activity
import android.os.Bundle
import observe.ObserverAdapter
import java.util.concurrent.CopyOnWriteArrayList

// An activity that hands its lifecycle events to the observers of its lifecycle.
open class HostActivity : Activity() {
    @JvmField
    val lifecycle = Lifecycle()

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        lifecycle.handle("ON_CREATE")
    }

    override fun onStart() {
        super.onStart()
        lifecycle.handle("ON_START")
    }

    override fun onResume() {
        super.onResume()
        lifecycle.handle("ON_RESUME")
    }

    override fun onPause() {
        super.onPause()
        lifecycle.handle("ON_PAUSE")
    }

    override fun onStop() {
        super.onStop()
        lifecycle.handle("ON_STOP")
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.handle("ON_DESTROY")
    }

    class Lifecycle {
        /**
         * With a copy-on-write list, an observer can be added while an event is going out; that
         * dispatch walks a snapshot and skips the newcomer.
         */
        private val observers = CopyOnWriteArrayList<ObserverAdapter>()

        fun addObserver(observer: ObserverAdapter) {
            observers.add(observer)
        }

        /**
         * Observers get each event in the order they were added; with none registered, nothing
         * happens.
         */
        fun handle(event: String) = observers.forEach { it.onStateChanged(event) }
    }
}

fun interface LifecycleHook {
    fun onStateChanged(source: HostActivity, event: String)
}
