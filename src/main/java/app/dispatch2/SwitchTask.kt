/*
 * Runs one of twenty-nine small jobs on whatever thread executes this Runnable; the job is chosen
 * by an integer kind and applied to two untyped operands stored at construction. Each branch of
 * run casts first and second to the types that kind expects and hands them to one collaborator, so
 * a caller must pair the kind with matching operands. A kind that matches no constant delivers
 * second to a result channel. The largest branch parses one RTSP message split into lines, either
 * matching a reply to a pending request or answering a server request with 405.
 */
package app.dispatch2

import app.dispatch.Wrapper
import media.Callback
import media.ContentParseException
import media.MediaState
import mediautil.MediaUtils
import mediautil.ValueConsumer
import player.Listener
import player.PlayerEvent
import player.PlayerHolder
import player.Session
import analytics.EventAction
import core.Connector
import core.Holder
import core.Request
import sync.Gate
import collect.ArrayFixedList
import collect.FixedCollection
import collect.FixedList
import collect.FixedListBuilder
import collect.FixedMap
import render.Key
import render.RenderTarget
import rtsp.HeaderBlock
import rtsp.KeepAlive
import rtsp.RangeHeader
import rtsp.RtpInfos
import rtsp.RtspClient
import rtsp.RtspText
import rtsp.SdpDocument
import rtsp.StreamWriter
import rtsp.UnsupportedTransportException
import rtsperror.RtspError
import text.LineJoiner
import headers.HeaderBuilder
import messaging.Envelope
import checks.Checks
import observe.ObserverAdapter
import indexing.EventLogger
import indexing.IndexingTask
import indexing.Indexer
import sdk.Sdk
import tokens.TokenStore
import upload.TreeUpload
import events.EventRecorder
import viewtracking.Tracker
import retry.EventRetry
import futures.SettableTask
import relay.Channel
import ffmpeg.ResultHolder
import ffmpeg.SessionRef
import frames.Frame
import channel.ResultChannel
import pipeline.PipelineChannel
import pipeline.StateForwarder
import host.HostActivity
import host.LifecycleHook
import strictmode.Violation
import tracking.EventTracker
import guard.CrashGuard
import crypto.Digests

import android.app.job.JobParameters
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.fragment.app.h0
import androidx.fragment.app.l0_2

import com.antonkarpenko.ffmpegkit.FFmpegKitFlutterMethodResultHandler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture

import io.agora.agora_rtc_ng.TextureRenderer

import java.io.InputStream
import java.util.Locale
import java.util.Timer

import kotlin.text.Charsets

import org.apache.tika.parser.external.ExternalParser
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter

// Runnable that performs one of several small tasks, selected by kind.
class SwitchTask : Runnable {

    /**
     * Selects the branch of run; the values 0 to 28 are the constants in the companion object, and
     * any other value reaches the final else branch.
     */
    @JvmField
    val kind: Int
    /**
     * Both operands are stored untyped and cast only in run, so a pairing that does not fit the
     * kind fails with ClassCastException when the task runs, not when it is built.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        // Stores the three arguments as given, so the caller alone decides the kind and the
        // operand types.
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Always builds a KIND_SET_FUTURE task, whose run attaches the future to the task.
     */
    constructor(task: SettableTask, ignored: Int, future: ListenableFuture<*>) {
        this.kind = KIND_SET_FUTURE
        this.first = task
        this.second = future
    }

    /**
     * Same as the first constructor except that kind comes last; only kind, first and second are
     * kept.
     */
    constructor(first: Any?, second: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Each constant is one branch of run, and each branch documents which casts it applies to
     * first and second.
     */
    companion object {
        // kind constants
        private const val KIND_FINISH_JOB = 0
        private const val KIND_BIND_TEXT_EDIT = 1
        private const val KIND_ON_RTSP_MESSAGES = 2
        private const val KIND_WRITE_CHUNK = 3
        private const val KIND_REQUEUE_EVENTS = 4
        private const val KIND_LOG_CLIENT_EVENT = 5
        private const val KIND_SCHEDULE_INDEXING = 6
        private const val KIND_SEND_TREE = 7
        private const val KIND_SET_FUTURE = 8
        private const val KIND_COLLECT_VALUES = 9
        private const val KIND_ACCEPT_VALUE = 10
        private const val KIND_RENDER_FRAME = 11
        private const val KIND_SUCCESS_ARRAYLIST = 12
        private const val KIND_APPLY_OPERATION = 13
        private const val KIND_FFMPEGKIT_REPLY = 14
        private const val KIND_FFMPEGKIT_NOTIFY = 15
        private const val KIND_LIFECYCLE = 16
        private const val KIND_PIPELINE_DISPATCH = 17
        private const val KIND_FORWARD_STATE = 18
        private const val KIND_ATTACH_PLAYER_LISTENER = 19
        private const val KIND_PLAYER_POST_STATE = 20
        private const val KIND_PLAYER_SET_CALLBACK = 21
        private const val KIND_PLAYER_CLEAR_CALLBACK = 22
        private const val KIND_TEXTURE_RENDERER_UPDATE = 23
        private const val KIND_TRACK_BUTTON_EVENT = 24
        private const val KIND_RUN_THEN_RELEASE = 25
        private const val KIND_EXTERNAL_PARSER_STREAM = 26
        private const val KIND_ASYNC_PROCESSOR = 27
        private const val KIND_STRICT_MODE_VIOLATION = 28
    }

    /**
     * Dispatches on kind; every cast depends on the pairing made at construction, and exceptions
     * not caught inside a branch propagate to the caller of run.
     */
    override fun run() {
        when (kind) {
            KIND_FINISH_JOB -> {
                // Finish the job without rescheduling it.
                val jobService = first as JobInfoSchedulerService
                val params = second as JobParameters
                jobService.jobFinished(params, false)
            }
            // Binds only when the view is an EditText and the tracker class is not flagged by
            // CrashGuard; any throwable from binding goes to CrashGuard instead of the caller.
            KIND_BIND_TEXT_EDIT -> {
                val view = first as View
                val tracker = second as Tracker
                if (!CrashGuard.isCrashing(Tracker::class.java)) {
                    try {
                        if (view is EditText) {
                            tracker.bindEditText(view)
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(Tracker::class.java, e)
                    }
                }
            }
            // Expects the lines of one message: a start line at index 0, header lines, an empty
            // line, then body lines. A start line matching the status pattern is a reply; anything
            // else is parsed as a request from the server.
            KIND_ON_RTSP_MESSAGES -> {
                val holder = first as Holder
                val lines = second as FixedList<String>
                val client = holder.value as RtspClient
                val sender = client.sender
                if (RtspText.STATUS_LINE.matcher(lines[0]).matches()) {
                    // Response to one of our requests.
                    val matcher = RtspText.STATUS_LINE.matcher(lines[0])
                    Checks.checkArgument(matcher.matches())
                    // Group 1 of the status pattern holds the numeric code, so a line such as
                    // "RTSP/1.0 200 OK" yields 200.
                    val statusCode = matcher.group(1)!!.toInt()
                    val emptyLine = lines.indexOf("")
                    Checks.checkArgument(emptyLine > 0)
                    val headerBuilder = HeaderBuilder(28)
                    headerBuilder.addLines(lines.subList(1, emptyLine))
                    val headers = HeaderBlock(headerBuilder)
                    val body = LineJoiner(RtspText.LINE_SEPARATOR, 1).join(lines.subList(emptyLine + 1, lines.size))
                    // Replies are matched to requests by CSeq; a missing CSeq makes the !! throw
                    // before any request is touched.
                    val cseq = headers.get("CSeq")!!.toInt()
                    val pending = client.pendingRequests
                    val request = pending.get(cseq)
                    // A reply with no pending request for its CSeq is ignored, and a matched
                    // request is removed before handling so a repeated reply is ignored too.
                    if (request != null) {
                        pending.remove(cseq)
                        val listener = client.sessionListener
                        val method = request.method
                        try {
                            // Branch order: 200 is success; 401 may retry with credentials; 461
                            // picks a transport error; 301 and 302 redirect; every other code
                            // fails the client with the method name and code, for example "… 404".
                            if (statusCode != 200) {
                                if (statusCode != 401) {
                                    if (statusCode != 461) {
                                        if (statusCode != 301 && statusCode != 302) {
                                            val message = RtspText.methodName(method) + " " + statusCode
                                            RtspClient.fail(client, RtspError(message))
                                        } else {
                                            // A redirect resets the state to 0 unless it is
                                            // already -1, then sends a new method-2 request
                                            // (Accept application/sdp) to the new location.
                                            if (client.state != -1) {
                                                client.state = 0
                                            }
                                            val location = headers.get("Location")
                                            if (location == null) {
                                                listener.reportError("Redirection without new location.", null)
                                            } else {
                                                // The new location replaces the client URI;
                                                // credentials are replaced only when it carries user
                                                // info, so earlier credentials survive a redirect
                                                // without them.
                                                client.uri = Uri.parse(location)
                                                val credentials = RtspText.userInfoOf(client.uri)
                                                if (credentials != null) {
                                                    client.credentials = credentials
                                                }
                                                sender.send(
                                                    sender.request(
                                                        2, client.sessionId,
                                                        FixedMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null),
                                                        client.uri
                                                    )
                                                )
                                            }
                                        }
                                    } else {
                                        // A 461 becomes UnsupportedTransportException only for
                                        // method 10 whose request Transport header lacks "TCP";
                                        // otherwise it is a plain RtspError.
                                        val message = RtspText.methodName(method) + " " + statusCode
                                        val transport = request.headers.get("Transport") ?: ""
                                        RtspClient.fail(
                                            client,
                                            if (method == 10 && !transport.contains("TCP")) UnsupportedTransportException(message) else RtspError(message)
                                        )
                                    }
                                } else if (client.credentials != null && !client.authRetried) {
                                    // Reached only when credentials exist and no retry has been
                                    // made, so a second 401 falls to the failure branch below.
                                    // Header names are normalized before lookup.
                                    val challenges = headers.values.get(HeaderBlock.normalize("WWW-Authenticate"))
                                    if (challenges.isEmpty()) {
                                        throw ContentParseException.create("Missing WWW-Authenticate header in a 401 response.", null)
                                    }
                                    // Parses challenges in order and stops at the first with
                                    // scheme 2; if none has it, client.auth keeps the last one
                                    // parsed.
                                    for (i in 0 until challenges.size) {
                                        client.auth = RtspText.parseAuthHeader(challenges[i])
                                        if (client.auth.scheme == 2) {
                                            break
                                        }
                                    }
                                    // Resends the last request with the new auth, then marks the
                                    // retry so one 401 can trigger at most one resend.
                                    sender.resend()
                                    client.authRetried = true
                                } else {
                                    val message = RtspText.methodName(method) + " " + statusCode
                                    RtspClient.fail(client, RtspError(message))
                                }
                            } else {
                                // A 200 is handled by the method of the matched request; the
                                // listed methods need no further action, and an unknown method
                                // throws IllegalStateException, which the two catches below do not
                                // handle.
                                when (method) {
                                    1, 3, 7, 8, 9, 11, 12 -> {
                                    }
                                    // Hands the headers and the parsed body document to the holder
                                    // as a request with code 16.
                                    2 -> holder.deliver(Request(16, headers, SdpDocument.parse(body)))
                                    4 -> {
                                        // Only acts when no keep-alive exists yet; it reports an
                                        // error if the server lists methods without method 2, and
                                        // otherwise sends the method-2 request. An empty or absent
                                        // Public list counts as supporting it.
                                        val methods = FixedList.copyOf(RtspText.parsePublicHeader(headers.get("Public")))
                                        if (client.keepAlive == null) {
                                            if (!methods.isEmpty() && !methods.contains(2)) {
                                                listener.reportError("DESCRIBE not supported.", null)
                                            } else {
                                                sender.send(
                                                    sender.request(
                                                        2, client.sessionId,
                                                        FixedMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null),
                                                        client.uri
                                                    )
                                                )
                                            }
                                        }
                                    }
                                    5 -> holder.advance()
                                    6 -> {
                                        val rangeHeader = headers.get("Range")
                                        // A missing Range header falls back to
                                        // RangeHeader.DEFAULT, whose start becomes the playback
                                        // start time.
                                        val range = if (rangeHeader == null) RangeHeader.DEFAULT else RangeHeader.parse(rangeHeader)
                                        var rtpInfos: ArrayFixedList
                                        try {
                                            val rtpInfoHeader = headers.get("RTP-Info")
                                            // An absent or unparsable RTP-Info header yields an
                                            // empty track list instead of failing the client.
                                            rtpInfos = if (rtpInfoHeader == null) {
                                                ArrayFixedList.EMPTY
                                            } else {
                                                RtpInfos.parse(client.uri, rtpInfoHeader)
                                            }
                                        } catch (e: ContentParseException) {
                                            rtpInfos = ArrayFixedList.EMPTY
                                        }
                                        val trackInfos = FixedList.copyOf(rtpInfos)
                                        val state = client.state
                                        // This reply is accepted only in state 1 or 2 and always
                                        // leaves state 2.
                                        Checks.checkState(state == 1 || state == 2)
                                        client.state = 2
                                        if (client.keepAlive == null) {
                                            // The first such reply creates the keep-alive, firing
                                            // at half the session timeout, for example 60000 ms
                                            // gives 30000 ms; the scheduled flag keeps it from
                                            // being posted twice.
                                            val intervalMs = client.timeoutMs / 2L
                                            val keepAlive = KeepAlive(client, intervalMs)
                                            client.keepAlive = keepAlive
                                            if (!keepAlive.scheduled) {
                                                keepAlive.scheduled = true
                                                keepAlive.handler.postDelayed(keepAlive, intervalMs)
                                            }
                                        }
                                        // Clears any pending seek before playback start is
                                        // reported with the range start and track infos.
                                        client.pendingSeekUs = RtspClient.UNSET
                                        client.playbackListener.onPlaybackStarted(MediaUtils.toPlaybackTime(range.start), trackInfos)
                                    }
                                    10 -> {
                                        val sessionHeader = headers.get("Session")
                                        val transport = headers.get("Transport")
                                        // Both Session and Transport are required; the thrown
                                        // ContentParseException is caught below and fails the
                                        // client.
                                        if (sessionHeader == null || transport == null) {
                                            throw ContentParseException.create("Missing mandatory session or transport header", null)
                                        }
                                        val session = RtspText.parseSessionHeader(sessionHeader)
                                        // Requires a state other than -1, then stores the session
                                        // id and timeout, which the keep-alive interval above is
                                        // derived from, before continuing setup.
                                        Checks.checkState(client.state != -1)
                                        client.state = 1
                                        client.sessionId = session.id
                                        client.timeoutMs = session.timeoutMs
                                        client.continueSetup()
                                    }
                                    else -> throw IllegalStateException()
                                }
                            }
                        } catch (e: ContentParseException) {
                            RtspClient.fail(client, RtspError(e))
                        } catch (e: IllegalArgumentException) {
                            RtspClient.fail(client, RtspError(e))
                        }
                    }
                } else {
                    // Request from the server: answer with 405.
                    val matcher = RtspText.REQUEST_LINE.matcher(lines[0])
                    // A start line that is neither a status line nor a request line fails
                    // checkArgument, which is outside the try, so the error reaches the caller of
                    // run.
                    Checks.checkArgument(matcher.matches())
                    RtspText.parseMethod(matcher.group(1)!!)
                    Uri.parse(matcher.group(2)!!)
                    val emptyLine = lines.indexOf("")
                    Checks.checkArgument(emptyLine > 0)
                    val headerBuilder = HeaderBuilder(28)
                    headerBuilder.addLines(lines.subList(1, emptyLine))
                    val headers = HeaderBlock(headerBuilder)
                    LineJoiner(RtspText.LINE_SEPARATOR, 1).join(lines.subList(emptyLine + 1, lines.size))
                    // The reply reuses the incoming CSeq, with the owner's user agent and session
                    // id, in a 405 envelope with an empty body.
                    var cseq = headers.get("CSeq")!!.toInt()
                    val owner = sender.subject as RtspClient
                    val response = Envelope(405, HeaderBlock(HeaderBuilder(owner.userAgent, owner.sessionId, cseq)), "")
                    val responseHeaders = response.subject as HeaderBlock
                    Checks.checkArgument(responseHeaders.get("CSeq") != null)
                    val out = FixedListBuilder(4)
                    val status = response.number
                    // Maps the status to its reason phrase; here the status is always 405, and a
                    // code not listed would throw IllegalArgumentException.
                    val reason = when (status) {
                        200 -> "OK"
                        461 -> "Unsupported Transport"
                        500 -> "Internal Server Error"
                        505 -> "RTSP Version Not Supported"
                        301 -> "Move Permanently"
                        302 -> "Move Temporarily"
                        400 -> "Bad Request"
                        401 -> "Unauthorized"
                        404 -> "Not Found"
                        405 -> "Method Not Allowed"
                        454 -> "Session Not Found"
                        455 -> "Method Not Valid In This State"
                        456 -> "Header Field Not Valid"
                        457 -> "Invalid Range"
                        else -> throw IllegalArgumentException()
                    }
                    // The reply is built line by line: status line, one "name: value" line per
                    // header value (Locale.US keeps formatting locale-independent), a blank line,
                    // then the body.
                    out.add("RTSP/1.0 " + status + " " + reason)
                    val multimap = responseHeaders.values
                    val names = multimap.map.keys.iterator()
                    while (names.hasNext()) {
                        val name = names.next()
                        val values = multimap.get(name)
                        for (i in 0 until values.size) {
                            out.add(String.format(Locale.US, "%s: %s", name, values[i]))
                        }
                    }
                    out.add("")
                    out.add(response.body as String)
                    owner.messageChannel.send(out.build())
                    // Moves the sender counter past the server's CSeq so later requests never
                    // reuse it: with number 3 and incoming CSeq 7, the counter becomes max(3, 8) =
                    // 8.
                    val lastNumber = sender.number
                    cseq++
                    sender.number = Math.max(lastNumber, cseq)
                }
            }
            KIND_WRITE_CHUNK -> {
                // Write to the output; a failure while the connection is open is reported to its client.
                val writer = first as StreamWriter
                val data = second as ByteArray
                try {
                    writer.output.write(data)
                } catch (e: Exception) {
                    // A write error after the connection is closed is swallowed; otherwise the
                    // owning client is failed with that error.
                    if (!writer.connection.closed) {
                        RtspClient.fail(writer.connection.owner as RtspClient, RtspError(e))
                    }
                }
            }
            // Handles the outcome of sending a batch of events, keyed by a nullable code; codes in
            // neither the dropped nor the retry set change nothing.
            KIND_REQUEUE_EVENTS -> {
                val processedEvents = second as List<*>
                val code = first as Int?
                if (code !in EventRetry.droppedCodes) {
                    if (code in EventRetry.retryCodes) {
                        // After five requeues in a row the pending queue is emptied and the
                        // counter reset, so the sixth retryable failure discards the events.
                        if (EventRetry.retryCount >= 5) {
                            EventRetry.pendingEvents().clear()
                            EventRetry.retryCount = 0
                        } else {
                            // Puts the batch back at the head of the pending queue, so it goes out
                            // again before events queued since.
                            EventRetry.pendingEvents().addAll(0, processedEvents)
                            EventRetry.retryCount++
                        }
                    }
                }
            }
            // Records the named event with its bundle through a new recorder on the application
            // context, unless CrashGuard has flagged the logger class.
            KIND_LOG_CLIENT_EVENT -> {
                val eventName = first as String
                val params = second as Bundle
                if (!CrashGuard.isCrashing(EventLogger::class.java)) {
                    try {
                        val context = Sdk.applicationContext()
                        EventRecorder(context, null).record(eventName, params)
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(EventLogger::class.java, e)
                    }
                }
            }
            // Replaces any running indexing timer, so at most one timer per indexer is kept
            // through this path.
            KIND_SCHEDULE_INDEXING -> {
                val indexer = first as Indexer
                val task = second as IndexingTask
                if (!CrashGuard.isCrashing(Indexer::class.java)) {
                    try {
                        try {
                            indexer.timer?.cancel()
                            // Clearing the previous digest makes the next tree compare as changed,
                            // so it is sent even if identical to the last one.
                            indexer.previousDigest = null
                            val timer = Timer()
                            // Runs the task at once and then every 1000 ms at a fixed rate on the
                            // new timer.
                            timer.scheduleAtFixedRate(task, 0L, 1000L)
                            indexer.timer = timer
                        } catch (e: Exception) {
                            // Exceptions while scheduling are only logged; other throwables reach
                            // the outer catch and CrashGuard.
                            Log.e(Indexer.TAG, "Error scheduling indexing job", e)
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(Indexer::class.java, e)
                    }
                }
            }
            KIND_SEND_TREE -> {
                val tree = first as String
                val indexer = second as Indexer
                if (!CrashGuard.isCrashing(Indexer::class.java)) {
                    try {
                        // The tree is hashed as UTF-8 bytes with MD5, and that digest is what is
                        // compared with the indexer's previous digest.
                        val bytes = tree.toByteArray(Charsets.UTF_8)
                        val digest = Digests.hash("MD5", bytes)
                        val token = TokenStore.current()
                        // Only send the tree when it changed since the last time.
                        if (digest == null || digest != indexer.previousDigest) {
                            indexer.sendTree(TreeUpload.request(tree, token, Sdk.applicationId()), digest)
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(Indexer::class.java, e)
                    }
                }
            }
            // Attaches the future to the settable task; the same kind is set by the three-argument
            // constructor that takes these types.
            KIND_SET_FUTURE -> {
                val future = second as ListenableFuture<*>
                (first as SettableTask).attach(future)
            }
            KIND_COLLECT_VALUES -> {
                (first as SettableTask).collect(second as FixedCollection)
            }
            KIND_ACCEPT_VALUE -> {
                (first as ValueConsumer).accept(second)
            }
            KIND_RENDER_FRAME -> {
                (first as RenderTarget).update(second as Frame)
            }
            // Completes the channel's result successfully with the list passed as second.
            KIND_SUCCESS_ARRAYLIST -> {
                (first as Channel).result.success(second as ArrayList<*>)
            }
            KIND_APPLY_OPERATION -> {
                val controller: l0_2 = first as androidx.fragment.app.l
                val operation = second as h0
                controller.a(operation)
            }
            KIND_FFMPEGKIT_REPLY -> {
                val holder = first as ResultHolder
                FFmpegKitFlutterMethodResultHandler.d(second, holder)
            }
            KIND_FFMPEGKIT_NOTIFY -> {
                FFmpegKitFlutterMethodResultHandler.c(first as SessionRef, second)
            }
            // Registers an observer wrapping the hook and the activity on the activity's
            // lifecycle; this must run on a thread the lifecycle accepts for addObserver.
            KIND_LIFECYCLE -> {
                val activity = first as HostActivity
                val observer = second as LifecycleHook
                activity.lifecycle.addObserver(ObserverAdapter(1, observer, activity))
            }
            // Sends the state to the dispatcher of the connector's channel, which must be a
            // PipelineChannel.
            KIND_PIPELINE_DISPATCH -> {
                val channel = (first as Connector).channel as PipelineChannel
                channel.dispatcher.dispatch(second as MediaState)
            }
            KIND_FORWARD_STATE -> {
                (first as StateForwarder).forward(second as MediaState)
            }
            // Attaches the listener to the listener target of the held player.
            KIND_ATTACH_PLAYER_LISTENER -> {
                val holder = first as Holder
                val player = (holder.value as PlayerHolder).player
                Connector.attachListener(player.listenerTarget, second as Listener)
            }
            KIND_PLAYER_POST_STATE -> {
                val holder = first as Holder
                val player = (holder.value as PlayerHolder).player
                val state = second as MediaState
                // The field already holds the new state when event 25 is sent to the listeners.
                player.mediaState = state

                player.listeners.sendEvent(25, PlayerEvent(state))
            }
            KIND_PLAYER_SET_CALLBACK -> {
                val holder = first as Holder
                val player = (holder.value as PlayerHolder).player
                // Sets the callback first, then posts event 1017 with action 28 using the current
                // ticket of the event queue.
                player.callback = second as Callback

                player.events.post(player.events.currentTicket(), 1017, EventAction(28))
            }
            KIND_PLAYER_CLEAR_CALLBACK -> {
                val holder = first as Holder
                val session = second as Session
                // Take the session's lock once so its earlier updates are visible here.
                synchronized(session) {}
                // Posts event 1020 carrying the session under a fresh ticket before clearing the
                // callback, so the callback is still set when the post is made.
                val player = (holder.value as PlayerHolder).player
                val events = player.events
                val ticket = events.createAction(events.config.key as Key)

                events.post(ticket, 1020, Wrapper(ticket, session, 27))

                player.callback = null
            }
            KIND_TEXTURE_RENDERER_UPDATE -> {
                TextureRenderer.a(first as TextureRenderer, second as HashMap<*, *>)
            }
            // Tracks the event with the button text and an empty array of values.
            KIND_TRACK_BUTTON_EVENT -> {
                val queriedEvent = first as String
                val buttonText = second as String
                EventTracker.track(queriedEvent, buttonText, FloatArray(0))
            }
            KIND_RUN_THEN_RELEASE -> {
                val action = second as Runnable
                val gate = first as Gate
                // The finally releases the gate whether the action returns or throws; an exception
                // from the action still propagates after the release.
                try {
                    action.run()
                } finally {
                    gate.release()
                }
            }
            KIND_EXTERNAL_PARSER_STREAM -> {
                ExternalParser.b(first as Process, second as InputStream)
            }
            KIND_ASYNC_PROCESSOR -> {
                AsyncProcessor.c(first as AsyncProcessor, second as TotalCounter)
            }
            // Logs the violation with the name passed in first, then rethrows it, so the thread
            // running this task sees the violation as an uncaught throwable.
            KIND_STRICT_MODE_VIOLATION -> {
                val violation = second as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (first as String), violation)
                throw violation
            }
            else -> {
                (first as ResultChannel).result.success(second)
            }
        }
    }
}
