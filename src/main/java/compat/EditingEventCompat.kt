/*
 * Each method hands one value to a builder that the caller owns and returns nothing, so the caller
 * goes on using its own reference to that builder.
 */
package compat

import android.media.metrics.EditingEndedEvent
import android.media.metrics.MediaItemInfo

// The editing-ended event's builder calls of API 35.
object EditingEventCompat {
    fun setFinalProgress(builder: EditingEndedEvent.Builder, progress: Int) {
        // The platform takes a float, so a whole percent such as 75 becomes 75.0f; no range check
        // is made here.
        builder.setFinalProgressPercent(progress.toFloat())
    }

    fun addInputMediaItem(builder: EditingEndedEvent.Builder, info: MediaItemInfo) {
        builder.addInputMediaItemInfo(info)
    }

    fun setOutputMediaItem(builder: EditingEndedEvent.Builder, info: MediaItemInfo) {
        builder.setOutputMediaItemInfo(info)
    }
}
