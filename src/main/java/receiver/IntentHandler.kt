package receiver

import android.content.Intent

// Does the work of an intent that a service received; the service that extends it says what that work is.
fun interface IntentHandler {
    fun handle(intent: Intent)
}
