// Stand-in for the media-conversion plugin's method-result handler: d answers a call through its
// result holder, c sends a value to a session's event sink.
package com.antonkarpenko.ffmpegkit

import ffmpeg.ResultHolder
import ffmpeg.SessionRef

object FFmpegKitFlutterMethodResultHandler {
    @JvmStatic
    fun d(value: Any?, holder: ResultHolder) = holder.result.success(value)

    @JvmStatic
    fun c(session: SessionRef, value: Any?) = session.events.success(value)
}
