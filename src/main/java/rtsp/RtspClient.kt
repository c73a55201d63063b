package rtsp

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.dispatch2.SwitchTask
import collect.FixedList
import headers.HeaderBuilder
import rtsperror.RtspError
import java.io.OutputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

// An RTSP session with a server at uri. Requests go out through sender over messageChannel; the
// server's messages come back as SwitchTask(2, Holder(client), lines).run(). start() begins with
// OPTIONS; its answer leads on to DESCRIBE, a SETUP for each track, then PLAY.
class RtspClient(
    @JvmField var uri: Uri,
    @JvmField val userAgent: String,
    output: OutputStream,
    @JvmField val sessionListener: SessionListener,
    @JvmField val playbackListener: PlaybackListener,
) {
    @JvmField
    val sender = Sender()
    @JvmField
    val messageChannel = Connection(this, output)
    // The requests sent and not yet answered, by CSeq.
    @JvmField
    val pendingRequests = ConcurrentHashMap<Int, PendingRequest>()
    // -1 not started or closed, 0 started, 1 set up, 2 playing.
    @JvmField
    var state = -1
    // "user:password", from the URI.
    @JvmField
    var credentials = RtspText.userInfoOf(uri)
    @JvmField
    var authRetried = false
    lateinit var auth: RtspText.AuthInfo
    @JvmField
    var keepAlive: KeepAlive? = null
    @JvmField
    var timeoutMs = 60000L
    @JvmField
    var sessionId: String? = null
    // Where PLAY resumes after a PAUSE; UNSET for none.
    @JvmField
    var pendingSeekUs = UNSET
    private val tracks = ArrayDeque<Uri>()
    private var port = 50000

    fun start() {
        state = 0
        send(4, emptyMap())
    }

    // Pauses, then plays from positionUs once the server paused.
    fun seekTo(positionUs: Long) {
        pendingSeekUs = positionUs
        send(5, emptyMap())
    }

    internal fun send(method: Int, extra: Map<String, String>, target: Uri = uri) =
        sender.send(sender.request(method, sessionId, extra, target))

    // Each medium with a control URL becomes a track to set up.
    fun described(headers: HeaderBlock, sdp: SdpDocument) {
        val base = headers.get("Content-Base")?.let { Uri.parse(it) } ?: uri
        for (media in sdp.media) media.attributes["control"]?.let { tracks.add(RtspText.resolve(base, it)) }
        continueSetup()
    }

    // Sets up the next track, or plays from the start once all are set up.
    fun continueSetup() {
        val track = tracks.removeFirstOrNull() ?: return play(0)
        send(10, mapOf("Transport" to "RTP/AVP;unicast;client_port=$port-${port + 1}"), track)
        port += 2
    }

    fun resume() {
        if (pendingSeekUs != UNSET) play(pendingSeekUs)
    }

    private fun play(positionUs: Long) = send(6, mapOf("Range" to String.format(Locale.US, "npt=%.3f-", positionUs / 1e6)))

    inner class Sender {
        // The next CSeq.
        @JvmField
        var number = 0
        @JvmField
        val subject: Any? = this@RtspClient
        private var last: PendingRequest? = null

        // A request with the next CSeq, the client's headers, its answer to the server's challenge and extra.
        @Synchronized
        fun request(method: Int, sessionId: String?, extra: Map<String, String>, uri: Uri): PendingRequest {
            val target = uri.buildUpon().encodedAuthority(uri.encodedAuthority?.substringAfter('@')).build()
            val builder = HeaderBuilder(userAgent, sessionId, number++)
            val credentials = credentials
            if (credentials != null && this@RtspClient::auth.isInitialized) {
                builder.add("Authorization", auth.header(credentials, method, target))
            }
            for ((name, value) in extra) builder.add(name, value)
            return PendingRequest(method, target, HeaderBlock(builder), extra)
        }

        // Registers the request under its CSeq, then writes it.
        fun send(request: PendingRequest) {
            pendingRequests[request.headers.get("CSeq")!!.toInt()] = request
            last = request
            val lines = arrayListOf(RtspText.methodName(request.method) + " " + request.uri + " RTSP/1.0")
            for ((name, values) in request.headers.values.map) for (value in values) lines.add("$name: $value")
            lines.add("")
            lines.add("")
            messageChannel.send(lines)
        }

        // Sends the last request again, with a new CSeq and the current credentials.
        fun resend() {
            val request = last!!
            send(request(request.method, sessionId, request.extra, request.uri))
        }
    }

    fun interface SessionListener {
        fun reportError(message: String, cause: Throwable?)
    }

    fun interface PlaybackListener {
        fun onPlaybackStarted(startTimeUs: Long, tracks: FixedList<Any?>)
    }

    companion object {
        const val UNSET = -9223372036854775807L

        // Reports the error to the session listener.
        @JvmStatic
        fun fail(client: RtspClient, error: RtspError) = client.sessionListener.reportError(error.message.toString(), error)
    }
}

class PendingRequest(
    @JvmField val method: Int,
    @JvmField val uri: Uri,
    @JvmField val headers: HeaderBlock,
    @JvmField val extra: Map<String, String>,
)

// Keeps the session alive with an OPTIONS every intervalMs, on the main thread.
class KeepAlive(private val client: RtspClient, private val intervalMs: Long) : Runnable {
    @JvmField
    var scheduled = false
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    override fun run() {
        client.send(4, emptyMap())
        handler.postDelayed(this, intervalMs)
    }
}

// The client's connection to the server: send writes a message's lines, joined with CRLF, as one
// chunk (SwitchTask kind 3) to an unbuffered output, such as a socket's.
class Connection(@JvmField val owner: Any?, output: OutputStream) {
    @JvmField
    var closed = false
    private val writer = StreamWriter(output, this)

    @Synchronized
    fun send(lines: List<*>) = SwitchTask(3, writer, lines.joinToString(RtspText.LINE_SEPARATOR).toByteArray()).run()
}

class StreamWriter(@JvmField val output: OutputStream, @JvmField val connection: Connection)

// A SETUP refused for its transport (461).
class UnsupportedTransportException(message: String) : RtspError(message)
