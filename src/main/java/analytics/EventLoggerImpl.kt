package analytics

import android.content.Context
import android.os.Bundle

// Records app events, with their parameters, in the process-wide queue that an uploader drains.
// Events collected automatically are marked as implicit.
class EventLoggerImpl(context: Context, applicationId: String?) {
    private val source = applicationId ?: context.packageName

    fun logEvent(eventName: String?, parameters: Bundle?) = record(eventName, parameters, false)

    fun logEventImplicitly(eventName: String?, parameters: Bundle?) = record(eventName, parameters, true)

    private fun record(eventName: String?, parameters: Bundle?, implicit: Boolean) {
        val event = Bundle()
        parameters?.let { event.putAll(it) }
        event.putString("_eventName", eventName)
        event.putString("_source", source)
        event.putBoolean("_implicitlyLogged", implicit)
        synchronized(pending) { pending.add(event) }
    }

    companion object {
        @JvmField
        val pending = ArrayList<Bundle>()
    }
}
