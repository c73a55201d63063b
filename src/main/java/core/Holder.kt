package core

import player.Listener
import player.PlayerHolder
import rtsp.HeaderBlock
import rtsp.RtspClient
import rtsp.SdpDocument

// Holds the owner of a message stream. For an RTSP client, deliver hands it a DESCRIBE result
// (kind 16: headers and SDP) and advance resumes it after a PAUSE.
class Holder(@JvmField val value: Any?) {
    fun deliver(r: Request) = (value as RtspClient).described(r.first as HeaderBlock, r.second as SdpDocument)

    fun advance() = (value as RtspClient).resume()
}

// A message tagged by its kind.
class Request(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?)

// Carries the channel of a media pipeline, and attaches listeners to a player.
class Connector(@JvmField val channel: Any?) {
    companion object {
        @JvmStatic
        fun attachListener(target: PlayerHolder.Listeners, listener: Listener) {
            target.add(listener)
        }
    }
}
