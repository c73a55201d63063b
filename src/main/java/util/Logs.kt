package util

import android.util.Log

object Logs {
    fun warn(tag: String, message: String, t: Throwable) {
        Log.w(tag, message, t)
    }
}

// Told when an audio track has been released.
fun interface ReleaseListener {
    fun onReleased()
}
