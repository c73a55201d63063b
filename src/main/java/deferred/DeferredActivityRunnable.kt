package deferred

import com.onesignal.core.internal.application.impl.a_2

// Work that the application service runs when it can; self is the service that runs it, outer the one that
// asked for it.
class DeferredActivityRunnable(self: a_2, private val runnable: Runnable, outer: a_2) : Runnable {
    override fun run() = runnable.run()
}
