/*
 * Runs SwitchTask, which picks what to do from an integer kind and two arguments, through one test
 * per kind under Robolectric. Each test builds the objects that kind expects, runs the task
 * through go, and checks the effect through shadows, static queues or the shared got list. The
 * handler callbacks, the RTSP client's callbacks and the registered listeners all append to got.
 * The RTSP tests feed server responses as kind 2 to one client whose requests land in out, so they
 * depend on the order of requests.
 */
package app.dispatch2

import analytics.EventAction
import analytics.EventLoggerImpl
import android.app.job.JobParameters
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.e_2
import androidx.fragment.app.h0
import androidx.fragment.app.l
import app.dispatch.Wrapper
import channel.ResultChannel
import collect.FixedList
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.SettableFuture
import core.Connector
import core.Holder
import ffmpeg.ResultHolder
import ffmpeg.SessionRef
import frames.Frame
import futures.SettableTask
import host.HostActivity
import host.LifecycleHook
import indexing.Indexer
import indexing.IndexingTask
import io.agora.agora_rtc_ng.TextureRenderer
import media.Callback
import media.MediaState
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pipeline.PipelineChannel
import pipeline.StateForwarder
import player.Listener
import player.PlayerEvent
import player.PlayerHolder
import player.Session
import relay.Channel
import render.Key
import render.RenderTarget
import reply.ReplyHandler
import retry.EventRetry
import rtsp.Connection
import rtsp.RtspClient
import rtsp.StreamWriter
import sdk.Sdk
import strictmode.Violation
import sync.Gate
import viewtracking.Tracker
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class SwitchTaskTest : ReplyHandler {
    /**
     * Gets every value that reaches success, the client's error and play callbacks, and the test
     * listeners; expect compares the whole list, so a stray extra entry fails the test.
     */
    private val got = ArrayList<Any?>()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Collects every byte the client writes; sent() reads it back with CRLF shown as '|', so the
     * expected requests fit on one line.
     */
    private val out = ByteArrayOutputStream()
    private val client = RtspClient(Uri.parse("rtsp://u:p@h/s"), "UA", out, { _, e -> got.add(e) }, { t, r -> got.add("$t ${r.size}") })
    private val holder = PlayerHolder(Key())
    private val player = holder.player
    private val state = MediaState()
    /**
     * Callers append the CSeq and then the further header lines. A trailing '|' splits into an
     * empty last line, which ends the headers.
     */
    private val OK = "RTSP/1.0 200 OK|CSeq: "

    /**
     * Replies that go through Channel, ResultHolder, SessionRef or ResultChannel with this handler
     * end up in got.
     */
    override fun success(result: Any?) { got.add(result) }
    override fun notImplemented() {}

    /**
     * Uses the constructor that takes the kind first; setFuture and playerClearCallback use the
     * other two forms.
     */
    private fun go(kind: Int, a: Any?, b: Any?) = SwitchTask(kind, a, b).run()
    private fun expect(kind: Int, a: Any?, b: Any?, vararg want: Any?) {
        go(kind, a, b)
        assertEquals(want.toList(), got)
    }
    /**
     * Delivers one server message: the client wrapped in a Holder and its lines as a FixedList.
     * For example "A|B|" becomes ["A", "B", ""].
     */
    private fun on(message: String) = go(2, Holder(client), FixedList.copyOf(message.split('|')))
    private fun sent() = out.toString().replace("\r\n", "|")
    /**
     * Starts the client, then answers its first n requests in order. Each canned reply carries the
     * CSeq of the request it answers: 0 for the one sent by start, then 1 DESCRIBE, 2 SETUP and 3
     * PLAY, as the tests below assert.
     */
    private fun steps(n: Int): String {
        client.start()
        listOf(
            "0|Public: OPTIONS, DESCRIBE|", "1||v=0|m=video 0 RTP/AVP 96|a=control:trackID=1",
            "2|Session: abc;timeout=30|Transport: RTP/AVP|", "3|Range: npt=1.5-|RTP-Info: url=trackID=1;seq=5|"
        ).take(n).forEach { on(OK + it) }
        return sent()
    }

    init {
        Sdk.initialize(context)
        // Gives the app's package info a sdk.ApplicationId meta-data entry, so code that reads it
        // finds a value.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("sdk.ApplicationId", "id") }
    }

    @Test
    fun finishJob() {
        val service = JobInfoSchedulerService()
        // An empty Parcel is enough to build JobParameters; kind 0 must finish the job and not ask
        // for a reschedule.
        go(0, service, JobParameters.CREATOR.createFromParcel(Parcel.obtain()))
        with(shadowOf(service)) { assertTrue(isJobFinished && !isRescheduleNeeded) }
    }

    @Test
    fun bindTextEdit() {
        val tracker = Tracker()
        go(1, EditText(context), tracker)
        // Once CrashGuard has recorded a throwable for Tracker, the second bind must be ignored,
        // so only one EditText is tracked.
        guard.CrashGuard.handleThrowable(Tracker::class.java, Error())
        go(1, EditText(context), tracker)
        assertEquals(1, tracker.editTexts.size)
    }

    @Test
    fun rtspOptionsSendsDescribe() =
        assertTrue(steps(1).endsWith("DESCRIBE rtsp://h/s RTSP/1.0|CSeq: 1|User-Agent: UA|Accept: application/sdp||"))

    @Test
    fun rtspDescribeSetsUpTrack() = assertTrue(steps(2).contains("SETUP rtsp://h/s/trackID=1 RTSP/1.0|CSeq: 2"))

    @Test
    fun rtspSetupStoresSession() {
        // The reply "Session: abc;timeout=30" makes the PLAY carry Session: abc and sets the
        // timeout to 30 × 1000 = 30000 ms.
        assertTrue(steps(3).endsWith("PLAY rtsp://h/s RTSP/1.0|CSeq: 3|User-Agent: UA|Session: abc|Range: npt=0.000-||"))
        assertEquals(30000L, client.timeoutMs)
    }

    @Test
    fun rtspPlayStartsKeepAlive() {
        steps(4)
        assertEquals(listOf("1500000 1"), got)
        // Fifteen idle seconds on the main looper are enough for the client to send a keep-alive
        // OPTIONS with the next CSeq, 4.
        shadowOf(Looper.getMainLooper()).idleFor(15, SECONDS)
        assertTrue(sent().contains("OPTIONS rtsp://h/s RTSP/1.0|CSeq: 4"))
    }

    @Test
    fun rtspPauseAdvancesToSeek() {
        steps(4)
        // Seeking to 2000000 and answering CSeq 4 leads to a request with npt=2.000, i.e. 2000000
        // divided by one million.
        client.seekTo(2000000)
        on(OK + "4|")
        assertTrue(sent().endsWith("Range: npt=2.000-||"))
    }

    @Test
    fun rtspRedirect() {
        steps(0)
        // The Location's user info becomes the new credentials, and DESCRIBE is sent again to the
        // new host without them.
        on("RTSP/1.0 302 Found|CSeq: 0|Location: rtsp://v:w@g/t|")
        assertTrue(sent().contains("DESCRIBE rtsp://g/t RTSP/1.0"))
        assertEquals("v:w", client.credentials)
    }

    @Test
    fun rtspUnauthorizedRetries() {
        steps(0)
        // Two challenges are offered, the Digest one under a lowercase header name; the retry with
        // CSeq 1 must use Digest.
        on("RTSP/1.0 401 Unauthorized|CSeq: 0|www-authenticate: Digest realm=r, nonce=n|WWW-Authenticate: Basic realm=r|")
        assertTrue(sent().contains("CSeq: 1|User-Agent: UA|Authorization: Digest "))
    }

    @Test
    fun rtspErrorsFailTheClient() {
        steps(2)
        // The 461 reply to SETUP becomes UnsupportedTransportException. Each of the two seeks then
        // sends a request answered with CSeq 3 and 4, and those error replies are reported as
        // RtspError with method and status.
        on("RTSP/1.0 461 Unsupported Transport|CSeq: 2|")
        client.seekTo(0)
        client.seekTo(0)
        on("RTSP/1.0 461 Unsupported Transport|CSeq: 3|")
        on("RTSP/1.0 404 Not Found|CSeq: 4|")
        assertEquals("[rtsp.UnsupportedTransportException: SETUP 461, rtsperror.RtspError: PAUSE 461, rtsperror.RtspError: PAUSE 404]", "$got")
    }

    @Test
    fun rtspServerRequestGets405() {
        steps(0)
        // A request from the server with a lowercase cseq header gets 405 with its CSeq echoed,
        // and the sender's counter moves to 8.
        on("GET_PARAMETER rtsp://h/s RTSP/1.0|cseq: 7|")
        assertTrue(sent().endsWith("RTSP/1.0 405 Method Not Allowed|CSeq: 7|User-Agent: UA||"))
        assertEquals(8, client.sender.number)
    }

    @Test
    fun writeChunk() {
        // Kind 3 writes the chunk to the writer's stream. When that write throws, the IOException
        // is reported as an RtspError through the client's messageChannel to its error callback.
        go(3, StreamWriter(out, Connection(null, out)), byteArrayOf(1, 2))
        assertArrayEquals(byteArrayOf(1, 2), out.toByteArray())
        val broken = object : OutputStream() { override fun write(b: Int) = throw IOException("broken pipe") }
        go(3, StreamWriter(broken, client.messageChannel), byteArrayOf(1))
        assertEquals("[rtsperror.RtspError: java.io.IOException: broken pipe]", "$got")
    }

    @Test
    fun requeueEvents() {
        // pending is a shared static list; kind 4 with status 503 puts the failed batch before the
        // entries already waiting.
        val pending = EventRetry.pendingEvents()
        pending.add("c")
        go(4, 503, listOf("a", "b"))
        assertEquals(listOf("a", "b", "c"), pending)
        // Once retryCount has reached 5, kind 4 clears pending and resets the count instead of
        // requeueing.
        EventRetry.retryCount = 5
        go(4, 503, listOf("a"))
        assertTrue(pending.isEmpty() && EventRetry.retryCount == 0)
    }

    @Test
    fun logClientEvent() {
        // Kind 5 queues the event on EventLoggerImpl.pending with its name under _eventName.
        go(5, "ev", Bundle())
        assertEquals("ev", EventLoggerImpl.pending.last().getString("_eventName"))
    }

    @Test
    fun scheduleIndexing() {
        // Two counts within three seconds show the indexer's timer resends; the timer is cancelled
        // so it stops after the test.
        val sent = CountDownLatch(2)
        val indexer = Indexer { sent.countDown(); false }
        go(6, indexer, IndexingTask(TextView(context), indexer))
        assertTrue(sent.await(3, SECONDS))
        indexer.timer!!.cancel()
    }

    @Test
    fun sendTree() {
        // Running kind 7 twice with the same tree leaves one "t" in got, so only one of the two
        // runs reaches the callback.
        val indexer = Indexer { got.add(it.getString("tree")) }
        go(7, "t", indexer)
        expect(7, "t", indexer, "t")
    }

    @Test
    fun setFuture() {
        val task = SettableTask()
        val future = SettableFuture.create<Any>()
        // This constructor takes the task, 0 and the future; the task gets the value even though
        // the future is set only after run.
        SwitchTask(task, 0, future).run()
        future.set("v")
        assertEquals("v", task.get())
    }

    @Test
    fun collectValues() {
        val task = SettableTask()
        go(9, task, FixedList.copyOf(listOf(1)))
        assertEquals(listOf(1), task.get())
    }

    @Test
    fun acceptValue() = expect(10, mediautil.ValueConsumer { got.add(it) }, "v", "v")

    @Test
    fun renderFrame() = Frame().let { expect(11, RenderTarget { f -> got.add(f) }, it, it) }

    @Test
    fun successArrayList() = expect(12, Channel(this), arrayListOf(1), listOf(1))

    @Test
    fun applyOperation() {
        val op = h0()
        // Creating e_2 registers one effect on op, so op stays incomplete until kind 13 lets l end
        // each of its effects.
        e_2(op)
        go(13, l(), op)
        assertTrue(op.isComplete)
    }

    @Test
    fun ffmpegReply() = expect(14, ResultHolder(this), "r", "r")

    @Test
    fun ffmpegNotify() = expect(15, SessionRef(this), "n", "n")

    @Test
    fun lifecycle() {
        val controller = Robolectric.buildActivity(HostActivity::class.java)
        // The hook is registered before create, so it sees ON_CREATE together with the same
        // activity instance.
        go(16, controller.get(), LifecycleHook { a, e -> got.add(a === controller.get()); got.add(e) })
        controller.create()
        assertEquals(listOf(true, "ON_CREATE"), got)
    }

    @Test
    fun pipelineDispatch() = expect(17, Connector(PipelineChannel().apply { dispatcher.add { got.add(it) } }), state, state)

    @Test
    fun forwardState() = expect(18, StateForwarder { got.add(it) }, state, state)

    @Test
    fun attachPlayerListener() {
        go(19, Holder(holder), Listener { id, _ -> got.add(id) })
        player.listeners.sendEvent(3, PlayerEvent(state))
        assertEquals(listOf(3), got)
    }

    @Test
    fun playerPostState() {
        // The listener records the event id, the event's state and the player's mediaState, so the
        // last entry shows the state is stored before the event fires.
        player.listeners.add { id, e -> got.addAll(listOf(id, e.state, player.mediaState)) }
        expect(20, Holder(holder), state, 25, state, state)
    }

    @Test
    fun playerSetCallback() {
        val callback = object : Callback {}
        go(21, Holder(holder), callback)
        // Exactly one event must be posted, with id 1017 and an EventAction of kind 28.
        val (_, id, action) = player.events.posted.single()
        assertEquals(listOf(callback, 1017, 28), listOf(player.callback, id, (action as EventAction).kind))
    }

    @Test
    fun playerClearCallback() {
        player.callback = object : Callback {}
        val session = Session()
        // The constructor with the kind last; kind 22 clears the callback and posts event 1020
        // wrapping the session.
        SwitchTask(Holder(holder), session, null, 22).run()
        val (_, id, action) = player.events.posted.single()
        assertEquals(listOf(1020, session, null), listOf(id, (action as Wrapper).session, player.callback))
    }

    @Test
    fun textureRendererUpdate() {
        val renderer = TextureRenderer()
        go(23, renderer, hashMapOf("w" to 2))
        assertEquals(mapOf("w" to 2), renderer.values)
    }

    @Test
    fun trackButtonEvent() {
        go(24, "purchase", "Buy")
        assertEquals("Buy", EventLoggerImpl.pending.last().getString("_button_text"))
    }

    @Test
    fun runThenRelease() {
        val gate = Gate(0)
        // Gate(0) starts with no permits; the runnable throws, yet a permit is still released,
        // leaving 1.
        assertThrows(IllegalStateException::class.java) { go(25, gate, Runnable { error("x") }) }
        assertEquals(1, gate.availablePermits())
    }

    @Test
    fun externalParserStream() {
        // cat echoes its input, and readText returns only once cat sees end of input, so kind 26
        // must close the process input after copying.
        val process = ProcessBuilder("cat").start()
        go(26, process, "in".byteInputStream())
        assertEquals("in", process.inputStream.reader().readText())
    }

    @Test
    fun asyncProcessor() {
        val processor = AsyncProcessor()
        go(27, processor, TotalCounter { 4 })
        assertEquals(4L, processor.total)
    }

    @Test
    fun strictModeViolation() {
        val violation = Violation("v")
        // Kind 28 rethrows the same violation and logs it once under FragmentStrictMode.
        assertSame(violation, assertThrows(Violation::class.java) { go(28, "F", violation) })
        assertSame(violation, ShadowLog.getLogsForTag("FragmentStrictMode").single().throwable)
    }

    /**
     * A kind with no case of its own answers b through the ResultChannel's handler.
     */
    @Test
    fun otherKindsAnswerOnTheChannel() = expect(99, ResultChannel(this), "x", "x")
}
