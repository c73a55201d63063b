/*
 * Runs CallbackRunnable once per variant, building the receiver and the two arguments that variant
 * takes. Each test checks what the run leaves behind: the receiver's state, the messages host
 * records for Dart, work posted to the main looper, or a task source's result. JUnit makes a new
 * instance per test, so the fields start fresh each time. Runs whose work waits on a task go
 * through offMainThread.
 */
package app.dispatch

import adapters.EventDecorator
import analytics.EventLoggerImpl
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.media.AudioTrack
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.e_2
import androidx.fragment.app.h0
import appcore.AppHandle
import args.AuthRequestArgs
import audio.AudioTrackOutput
import billing.BillingClientVersion
import billing.BillingClientWrapper
import billing.BillingSetup
import billing.InvocationHelper
import billing.LegacyBillingClient
import billing.ModernBillingClient
import collect.ListBuilder
import com.google.android.gms.internal.play_billing.m0_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import com.onesignal.core.internal.application.impl.a_2
import common.BitmapRelay
import common.FrameFormat
import common.StreamMetadata
import concurrent.Completion
import coreplugin.AppMessage
import emoji.FontLoadTask
import login.LoginRequest
import login.NativeLoginHandler
import login.WebLoginHandler
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import persistence.EventStore
import player.PlayerListener
import receiver.IntentHandler
import render.FrameRenderer
import render.FrameSink
import results.ResultSink
import safety.CrashGuard
import scheduling.EventScheduler
import server.ServerHandle
import source.PeriodId
import state.ActiveState
import state.StateChangeOwner
import state.StateEntry
import stats.CompletionCallback
import stats.PlaybackStatsCollector
import transform.ExportFailure
import transform.ExportSession
import transform.FrameQueue
import transform.TransformerCore
import transport.TransportEvent
import transport.TransportTarget
import util.ReleaseListener
import java.lang.reflect.Proxy
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class CallbackRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The "id" given here returns as appId in appMessageCompletesSource.
     */
    private val app = AppHandle.initialize(AppHandle.DEFAULT, AppHandle.Options("key", "id", null))
    /**
     * source takes the results of runs expected to succeed, and failed takes the results of runs
     * expected to fail.
     */
    private val source = TaskCompletionSource<Any?>()
    private val failed = TaskCompletionSource<Any?>()
    private val sent = ArrayList<Triple<String, Any?, Any?>>()
    private val registry = NativeInstanceRegistry()
    /**
     * host records each channel, message and reply in sent instead of sending it. It only sends
     * once registry knows it.
     */
    private val host = WebViewClientHost(registry) { channel, message, reply ->
        sent.add(Triple(channel, message, reply))
    }
    private val channels = "dev.flutter.pigeon.webview_flutter_android.WebViewClient."
    private val scheduler = EventScheduler(EventStore())
    /**
     * This is the name the scheduler tests register a decorator under.
     */
    private val target = TransportTarget("backend")
    private val event = TransportEvent()

    // Tasks.await refuses the main thread, on which the tests run.
    private fun offMainThread(block: () -> Unit) = thread { block() }.join()

    @Test
    fun clientCertRequestGoesToDart() {
        // Without this registration the run sends nothing, as the next test shows.
        registry.add(host)
        CallbackRunnable(host, WebView(context), CertRequest(), 0).run()
        val (channel, message, reply) = sent.single()
        (reply as ReplyAdapter).reply(listOf("done"))
        // The message is expected to be the Longs 0, 1 and 2. Replying "done" must complete the
        // adapter's callback with that value.
        assertEquals(channels + "onReceivedClientCertRequest", channel)
        assertEquals(listOf(0L, 1L, 2L), message)
        assertEquals("done", reply.callback.result!!.getOrNull())
    }

    @Test
    fun resourceRequestGoesToDart() {
        val requestType = arrayOf(WebResourceRequest::class.java)
        // A proxy that answers null to every method gives a request with no fields.
        val request = Proxy.newProxyInstance(javaClass.classLoader, requestType) { _, _, _ -> null }
        CallbackRunnable(host, WebView(context), request, 1).run()
        assertTrue(sent.isEmpty())
        registry.add(host)
        CallbackRunnable(host, WebView(context), request, 1).run()
        val (channel, message, reply) = sent.single()
        (reply as ReplyAdapter).reply(listOf("done"))
        assertEquals(channels + "requestLoading", channel)
        assertEquals(listOf(0L, 1L, 2L), message)
        assertEquals("done", reply.callback.result!!.getOrNull())
    }

    @Test
    fun periodQueueIsRebuilt() {
        val periods = listOf(PeriodId("a"), PeriodId("b"), PeriodId("c"))
        // The player's timeline holds the uids "a" and "c", with current index 1.
        val collector = PlaybackStatsCollector(PlaybackStatsCollector.Player(listOf("a", "c"), 1))
        val tracker = collector.queueTracker
        // The queue is expected to keep all three periods: the first as playing, periods[1] as
        // reading and the last as current. Only a and c, whose uids are in the timeline, are
        // expected in inTimeline.
        CallbackRunnable(PlayerListener(collector), ListBuilder(3).addAll(periods), periods[1], 2).run()
        assertEquals(periods, tracker.queue)
        assertSame(periods[0], tracker.playingPeriod)
        assertSame(periods[1], tracker.readingPeriod)
        assertSame(periods[2], tracker.currentPeriod)
        assertEquals(listOf(periods[0], periods[2]), tracker.inTimeline)
    }

    @Test
    fun audioTrackIsReleased() {
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        var told = false
        // A count of 1 makes this the only pending release, so afterwards the executor must be
        // shut down and cleared.
        AudioTrackOutput.pendingReleaseCount = 1
        AudioTrackOutput.releaseExecutor = executor
        CallbackRunnable(AudioTrack(3, 8000, 4, 2, 1024, 1), handler, ReleaseListener { told = true }, 3).run()
        // Idling runs what was posted to the handler, which is where the listener is told.
        shadowOf(handler.looper).idle()
        assertTrue(told)
        assertTrue(executor.isShutdown)
        assertNull(AudioTrackOutput.releaseExecutor)
    }

    @Test
    fun serverStopCompletesTarget() {
        val server = ServerHandle()
        val done = Completion()
        val target = Completion()
        val otherTarget = Completion()
        // Only done has succeeded, so only the first run is expected to complete its target.
        done.succeed()
        CallbackRunnable(server, done, target, 4).run()
        CallbackRunnable(server, Completion(), otherTarget, 4).run()
        assertFalse(server.started)
        assertFalse(server.engine.running)
        assertTrue(target.succeeded())
        assertFalse(otherTarget.succeeded())
    }

    @Test
    fun intentSourceCompletesWhenHandlerThrows() {
        val handler = IntentHandler { throw IllegalStateException(it.action) }
        // The handler's exception is expected to leave run, yet source must still complete with
        // null. getResult throws if the task is pending.
        val thrown = runCatching { CallbackRunnable(handler, Intent("a"), source, 6).run() }.exceptionOrNull()
        assertEquals("a", thrown!!.message)
        assertNull(source.task.getResult())
    }

    @Test
    fun bitmapReachesFrameQueue() {
        val queue = FrameQueue()
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val format = FrameFormat()
        CallbackRunnable(BitmapRelay(queue), bitmap, format, 7).run()
        assertEquals(bitmap to format, queue.frames.single())
    }

    @Test
    fun exportFailureRestartsOrEndsExport() {
        val core = TransformerCore(context, true)
        val session = ExportSession(core, "enc", null)
        val failures = ArrayList<ExportFailure>()
        // In state 5, error 7003 is expected to restart the export to state 1 without telling any
        // listener.
        core.state = 5
        core.listeners.all.add { _, _, failure -> failures.add(failure) }
        CallbackRunnable(session, ListBuilder(1), ExportFailure("", 7003), 8).run()
        assertEquals(1, core.state)
        assertTrue(failures.isEmpty())
        // From state 1, the export is expected to end instead. Listeners get 4001, the reporter
        // marks its event, and the state returns to 0.
        CallbackRunnable(session, ListBuilder(1).add("video/mp4"), ExportFailure("", 4001), 8).run()
        assertEquals(4001, failures.single().errorCode)
        assertTrue(core.metricsCollector.reporter.reported)
        assertEquals(0, core.state)
    }

    @Test
    fun eventIsDecoratedAndQueued() {
        CallbackRunnable(scheduler, target, TransportEvent(), 9).run()
        assertTrue(scheduler.workQueue.events.isEmpty())
        // The decorator returns the field event whatever it is given, so the queued pair can be
        // compared with it.
        scheduler.backends.byName["backend"] = EventDecorator { event }
        CallbackRunnable(scheduler, target, TransportEvent(), 9).run()
        assertEquals(listOf(target to event), scheduler.workQueue.events)
    }

    @Test
    fun schedulerConstructorQueuesDecoratedEventAndTellsTheCallback() {
        val told = ArrayList<Exception?>()
        // Without a backend, the callback is expected to get an IllegalArgumentException. After
        // registration, the event is queued and the callback is told null.
        CallbackRunnable(scheduler, target, CompletionCallback { told.add(it) }, TransportEvent()).run()
        scheduler.backends.byName["backend"] = EventDecorator { event }
        CallbackRunnable(scheduler, target, CompletionCallback { told.add(it) }, TransportEvent()).run()
        assertEquals(listOf(target to event), scheduler.workQueue.events)
        assertTrue(told[0] is IllegalArgumentException)
        assertEquals(listOf(null), told.drop(1))
    }

    @Test
    fun stateTakesLabelAndSnapshot() {
        val state = ActiveState()
        // One run is expected to set the label, cache the snapshot under "key" and leave the
        // version at 1.
        CallbackRunnable(StateChangeOwner(state), "label", StateEntry("key", "snapshot"), 10).run()
        assertEquals("label", state.label)
        assertEquals("snapshot", state.controller.node.cache.snapshots["key"])
        assertEquals(1, state.controller.version)
    }

    @Test
    fun ownerRunsDeferredRunnable() {
        var ran = false
        CallbackRunnable(a_2(), Runnable { ran = true }, a_2(), 11).run()
        // Idling lets anything the run posted execute before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
    }

    @Test
    fun viewTransitionEndsThenEffect() {
        val container = FrameLayout(context)
        val view = FrameLayout(context)
        val operation = h0()
        container.addView(view)
        // A view removed during a transition keeps its parent until the transition ends. A null
        // parent therefore shows the run ended it, and the operation must then be complete.
        container.startViewTransition(view)
        container.removeView(view)
        CallbackRunnable(container, view, e_2(operation), 12).run()
        assertNull(view.parent)
        assertTrue(operation.isComplete)
    }

    // 13 runs 14 for a legacy client and 15 for a modern one. Its failure disables BillingSetup for good.
    @Test
    fun subscriptionsAreQueriedUntilBillingFails() {
        val library = BillingLibrary::class.java
        val wrapper = Ref.ObjectRef<Any>()
        wrapper.element = LegacyBillingClient(Consumer::class.java, library, BillingLibrary())
        // The legacy client is expected to record the String overload's ["subs"], and the last
        // logged event to carry "subs".
        CallbackRunnable(wrapper, BillingClientVersion.V5_V7, context, 13).run()
        assertEquals(listOf("subs"), BillingClientWrapper.purchases["subs"])
        assertEquals("subs", EventLoggerImpl.pending.last().getString("purchase"))
        wrapper.element = ModernBillingClient(Consumer::class.java, library, library, library, BillingLibrary())
        // The modern client's records carry the builder overload's "p:" prefix.
        CallbackRunnable(wrapper, BillingClientVersion.V5_V7, context, 13).run()
        assertEquals(listOf("p:subs"), BillingClientWrapper.purchases["subs"])
        // An empty ObjectRef holds no client. This failing run disables BillingSetup, so the later
        // run must record nothing.
        CallbackRunnable(Ref.ObjectRef<Any>(), BillingClientVersion.V5_V7, context, 13).run()
        BillingClientWrapper.purchases.clear()
        CallbackRunnable(wrapper, BillingClientVersion.V5_V7, context, 13).run()
        assertTrue(CrashGuard.isDisabled(BillingSetup::class.java))
        assertTrue(BillingClientWrapper.purchases.isEmpty())
    }

    @Test
    fun frameUpdateReachesSink() {
        val sink = FrameSink()
        val format = FrameFormat()
        val metadata = StreamMetadata()
        // The sink is expected to get one update holding the renderer's format and this metadata.
        CallbackRunnable(FrameRenderer(format), sink, metadata, 16).run()
        assertSame(metadata, sink.updates.single().metadata)
        assertSame(format, sink.updates.single().format)
    }

    @Test
    fun emojiFontLoadsOrFails() {
        val provider = ProviderInfo()
        val callback = InvocationHelper()
        val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        // No provider is registered yet, so the load must fail with this message and shut its
        // executor down.
        CallbackRunnable(FontLoadTask(context), callback, executor, 17).run()
        assertTrue(executor.isShutdown)
        assertEquals("EmojiCompat font provider not available on this device.", callback.failure!!.message)
        // A provider under m0_2.AUTHORITY for this package, with "f" behind its font uri, lets the
        // second load succeed.
        provider.authority = m0_2.AUTHORITY
        provider.packageName = context.packageName
        provider.name = "FontProvider"
        shadowOf(context.packageManager).addOrUpdateProvider(provider)
        val font = Uri.parse("content://${m0_2.AUTHORITY}/font")
        shadowOf(context.contentResolver).registerInputStream(font, "f".byteInputStream())
        val loading = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        CallbackRunnable(FontLoadTask(context), callback, loading, 17).run()
        // The test waits up to 5 seconds for the loading executor to terminate before reading the
        // callback.
        loading.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals("f", String(callback.loaded as ByteArray))
    }

    @Test
    fun externalParserFillsMetadata() {
        val metadata = Metadata()
        // "Title: (.*)" maps its first group to the key "title", so "Title: x" is expected to give
        // "x".
        val parser = ExternalParser(mapOf("Title: (.*)".toPattern() to "title"))
        CallbackRunnable(parser, "Title: x".byteInputStream(), metadata, 18).run()
        assertEquals("x", metadata.get("title"))
    }

    @Test
    fun webLoginCompletes() {
        val handler = WebLoginHandler()
        val values = Bundle()
        values.putString("access_token", "token")
        CallbackRunnable(handler, LoginRequest(), values, 19).run()
        assertEquals("token", handler.token)
        CallbackRunnable(handler, LoginRequest(), Bundle(), 19).run()
        assertEquals("No access token in the login result", handler.error!!.message)
    }

    @Test
    fun nativeLoginCompletes() {
        val handler = NativeLoginHandler()
        val extras = Bundle()
        extras.putString("access_token", "token")
        // failure holds three entries. With error_code 190 added, and the token still in extras,
        // it is expected to hold "Server error 190" and "190".
        CallbackRunnable(handler, LoginRequest(), extras, 20).run()
        assertEquals("token", handler.token)
        CallbackRunnable(handler, LoginRequest(), Bundle(), 20).run()
        assertEquals(listOf(null, "No access token in the login result", null), handler.failure)
        extras.putInt("error_code", 190)
        CallbackRunnable(handler, LoginRequest(), extras, 20).run()
        assertEquals(listOf(null, "Server error 190", "190"), handler.failure)
    }

    @Test
    fun idTokenReachesSink() {
        val replies = ArrayList<Any?>()
        val sink = ResultSink { replies.add(it) }
        val args = AuthRequestArgs(AppHandle.DEFAULT)
        val user = FirebaseAuth.User(AppHandle.DEFAULT, "token")
        // With no current user, the run fails with no-current-user. The later runs, with a user
        // set, go off the main thread.
        CallbackRunnable(args, sink, true, 21).run()
        FirebaseAuth.getInstance(app).currentUser = user
        offMainThread { CallbackRunnable(args, sink, true, 21).run() }
        user.token = null
        offMainThread { CallbackRunnable(args, sink, true, 21).run() }
        assertEquals(listOf("no-current-user", "No user currently signed in.", null), replies[0])
        assertEquals(listOf(mapOf("token" to "token")), replies[1])
        assertEquals(listOf("unknown", "The user is signed out", null), replies[2])
    }

    @Test
    fun appMessageCompletesSource() {
        // An AppHandle named "deleted" must fail its source with this message. The default app
        // completes source with an AppMessage.
        CallbackRunnable(null, AppHandle("deleted", app.options), failed, 22).run()
        offMainThread { CallbackRunnable(null, app, source, 22).run() }
        val message = source.task.getResult() as AppMessage
        assertEquals("App deleted was deleted", failed.task.getException()!!.message)
        assertEquals(AppHandle.DEFAULT, message.name)
        assertEquals("id", message.options["appId"])
        assertTrue(message.defaultApp)
        assertEquals(mapOf<String, Any?>(), message.pluginConstants)
    }

    @Test
    fun autoInitIsSetAndReadBack() {
        // A map with "enabled" is expected to complete with that value. A map without it fails
        // with NullPointerException.
        CallbackRunnable(null, mapOf("enabled" to false), source, 23).run()
        CallbackRunnable(null, mapOf<String, Any>(), failed, 23).run()
        assertEquals(mapOf("isAutoInitEnabled" to false), source.task.getResult())
        assertTrue(failed.task.getException() is NullPointerException)
    }

    // A billing library whose client answers a purchase history query at once with the product type's records.
    class BillingLibrary {
        var type = ""

        /**
         * Both overloads call the listener before returning, so each query answers at once.
         */
        fun queryPurchaseHistoryAsync(type: String, listener: Consumer<Any>) = listener.accept(listOf(type))

        /**
         * The "p:" prefix tells which overload ran.
         */
        fun queryPurchaseHistoryAsync(params: BillingLibrary, listener: Consumer<Any>) =
            listener.accept(listOf("p:" + params.type))

        /**
         * setProductType and build return this instance, so the builder chain ends with the object
         * whose type the builder overload reads.
         */
        fun setProductType(type: String) = apply { this.type = type }

        fun build() = this

        companion object {
            @JvmStatic
            fun newBuilder() = BillingLibrary()
        }
    }

    /**
     * Every getter returns null, an empty host or port 0, and its three answers do nothing.
     */
    class CertRequest : ClientCertRequest() {
        override fun getKeyTypes() = null
        override fun getPrincipals() = null
        override fun getHost() = ""
        override fun getPort() = 0
        override fun ignore() {}
        override fun cancel() {}
        override fun proceed(privateKey: PrivateKey?, chain: Array<X509Certificate>?) {}
    }
}
