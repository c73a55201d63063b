/*
 * Writes debug messages to the Android log under the tag Logging.
 */
package logging

import android.util.Log

object Logging {
    fun debug(message: String) {
        Log.d("Logging", message)
    }
}
