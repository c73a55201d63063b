package safety

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

// Once a class or an object has thrown, the throwable is reported and the target disabled, so that
// guarded code skips it from then on.
object CrashGuard {
    private val disabled = ConcurrentHashMap.newKeySet<Any>()

    @JvmStatic
    fun isDisabled(target: Any): Boolean = disabled.contains(target)

    @JvmStatic
    fun handle(target: Any, t: Throwable) {
        Log.e("CrashGuard", "Disabled after a failure: $target", t)
        disabled.add(target)
    }
}
