/*
 * Each record call is logged as explicit, with applicationId as the source or, when that is null,
 * the context's package name.
 */
package events

import analytics.EventLoggerImpl
import android.content.Context
import android.os.Bundle

// Records an event explicitly through analytics.EventLoggerImpl.
class EventRecorder(context: Context, applicationId: String?) {
    private val logger = EventLoggerImpl(context, applicationId)

    fun record(name: String, params: Bundle) = logger.logEvent(name, params)
}
