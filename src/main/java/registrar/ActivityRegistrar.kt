package registrar

import android.app.Activity
import plugin.ActivityResultListener

// A plugin's registrar: its host activity and the listeners for that activity's results.
class ActivityRegistrar(@JvmField val activity: Activity?) {
    @JvmField
    val resultListeners = ArrayList<ActivityResultListener>()

    fun addResultListener(callback: ActivityResultListener) = resultListeners.add(callback)
}
