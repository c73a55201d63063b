package app.dispatch

import android.graphics.Bitmap
import android.os.*
import android.webkit.*
import androidx.fragment.app.*
import appcore.AppHandle
import audio.AudioTrackOutput
import billing.*
import com.google.android.gms.internal.play_billing.m0_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import com.onesignal.core.internal.application.impl.a_2
import common.*
import concurrent.Completion
import login.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import render.*
import results.*
import state.*
import transform.*
import transport.*
import java.util.concurrent.*
import java.util.function.BiConsumer
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CallbackRunnableTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val main = Looper.getMainLooper()
    private val app = AppHandle.initialize(AppHandle.DEFAULT, AppHandle.Options("key", "id", null))
    private fun run(vararg a: Any?) = CallbackRunnable(a[0], a[1], a[2], a[3] as Int).run()
    private fun tcs() = TaskCompletionSource<Any?>()

    // A billing library.
    class Lib {
        var type = ""
        fun queryPurchaseHistoryAsync(type: String, l: BiConsumer<Any?, Any?>) = l.accept(null, listOf(type))
        fun queryPurchaseHistoryAsync(p: Lib, l: BiConsumer<Any?, Any?>) = queryPurchaseHistoryAsync("p:" + p.type, l)
        fun setProductType(type: String) = apply { this.type = type }
        fun build() = this

        companion object { @JvmStatic fun newBuilder() = Lib() }
    }

    @Test fun webViewCallsGoToDart() {
        val sent = ArrayList<Any?>()
        val registry = NativeInstanceRegistry()
        val host = WebViewClientHost(registry) { c, m, r -> sent.addAll(listOf(c, m, r)) }
        run(host, WebView(ctx), java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null }, 1)
        assertTrue(sent.isEmpty())
        registry.add(host)
        run(host, WebView(ctx), object : ClientCertRequest() {
            override fun getKeyTypes() = null; override fun getPrincipals() = null; override fun getHost() = ""
            override fun getPort() = 0; override fun ignore() {}; override fun cancel() {}
            override fun proceed(k: java.security.PrivateKey?, c: Array<java.security.cert.X509Certificate>?) {}
        }, 0)
        assertEquals(listOf(0L, 1L, 2L), sent[1])
        assertTrue("${sent[0]}".endsWith("ClientCertRequest"))
        (sent[2] as ReplyAdapter).apply { reply(null); assertTrue(callback.result!!.isFailure) }
    }

    @Test fun periodQueueIsRebuilt() {
        val p = listOf(source.PeriodId("a"), source.PeriodId("b"))
        val collector = stats.PlaybackStatsCollector(stats.PlaybackStatsCollector.Player(listOf("a", "b"), 1))
        run(player.PlayerListener(collector), collect.ListBuilder(2).addAll(p), p[1], 2)
        with(collector.queueTracker) { assertEquals(listOf(p, p[0], p[1], p[1], p), listOf(queue, playingPeriod, readingPeriod, currentPeriod, inTimeline)) }
    }

    @Test fun audioTrackIsReleased() {
        val executor = Executors.newSingleThreadExecutor()
        AudioTrackOutput.pendingReleaseCount = 1
        AudioTrackOutput.releaseExecutor = executor
        var told = false
        run(android.media.AudioTrack(3, 8000, 4, 2, 1024, 1), Handler(main), util.ReleaseListener { told = true }, 3)
        Shadows.shadowOf(main).idle()
        assertTrue(told && executor.isShutdown && AudioTrackOutput.releaseExecutor == null)
    }

    @Test fun serverStopCompletesTarget() {
        val server = server.ServerHandle()
        val targets = listOf(Completion(), Completion())
        run(server, Completion().apply { succeed() }, targets[0], 4)
        run(server, Completion().apply { fail(null) }, targets[1], 4)
        assertTrue(!server.started && !server.engine.running && targets[0].succeeded() && !targets[1].succeeded())
    }

    @Test fun intentSourceAlwaysCompletes() {
        val source = tcs()
        assertTrue(runCatching { run(receiver.IntentHandler { error("") }, android.content.Intent(), source, 6) }.isFailure && source.task.isComplete())
    }

    @Test fun bitmapReachesFrameQueue() {
        val queue = FrameQueue()
        val frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) to FrameFormat()
        run(BitmapRelay(queue), frame.first, frame.second, 7)
        assertEquals(frame, queue.frames.single())
    }

    @Test fun exportFailureRestartsOrEnds() {
        val core = TransformerCore(ctx, true).apply { state = 5 }
        val session = ExportSession(core, "enc", null)
        var heard: ExportFailure? = null
        core.listeners.all.add { _, _, f -> heard = f }
        run(session, collect.ListBuilder(1), ExportFailure("", 7003), 8)
        assertEquals(1, core.state)
        run(session, collect.ListBuilder(1).add("video/mp4"), ExportFailure("", 4001), 8)
        assertTrue(heard!!.errorCode == 4001 && core.metricsCollector.reporter.reported && core.state == 0)
    }

    @Test fun eventIsDecoratedAndStored() {
        val scheduler = scheduling.EventScheduler(persistence.EventStore())
        val event = TransportEvent()
        scheduler.backends.byName["b"] = adapters.EventDecorator { event }
        CallbackRunnable(scheduler, TransportTarget("b"), object : stats.CompletionCallback {}, TransportEvent()).run()
        run(scheduler, TransportTarget("none"), event, 9)
        assertSame(event, scheduler.workQueue.events.single().second)
    }

    @Test fun stateTakesLabelAndSnapshot() {
        val state = ActiveState()
        run(StateChangeOwner(state), "l", StateEntry("k", "s"), 10)
        with(state.controller) { assertEquals(listOf("l", "s", 1), listOf(state.label, node.cache.snapshots["k"], version)) }
    }

    @Test fun applicationServiceRunsWork() {
        var ran = false
        run(a_2(), Runnable { ran = true }, a_2(), 11)
        Shadows.shadowOf(main).idle()
        assertTrue(ran)
    }

    @Test fun effectEnds() {
        val operation = h0()
        run(android.widget.FrameLayout(ctx), android.view.View(ctx), e_2(operation), 12)
        assertTrue(operation.isComplete)
    }

    @Test fun subscriptionsAreQueriedByBothClients() {
        val lib = Lib::class.java
        for ((client, records) in listOf(LegacyBillingClient(BiConsumer::class.java, lib, Lib()) to "subs", ModernBillingClient(BiConsumer::class.java, lib, lib, lib, Lib()) to "p:subs")) {
            run(kotlin.jvm.internal.Ref.ObjectRef<Any>().apply { element = client }, BillingClientVersion.V5_V7, ctx, 13)
            assertEquals(listOf(records), BillingClientWrapper.purchases["subs"])
            assertEquals(records, analytics.EventLoggerImpl.pending.last().getString("purchase"))
        }
    }

    @Test fun frameUpdateReachesSink() {
        val sink = FrameSink()
        val metadata = StreamMetadata()
        run(FrameRenderer(FrameFormat()), sink, metadata, 16)
        assertSame(metadata, sink.updates.single().metadata)
    }

    @Test fun emojiFontLoadsOrFails() {
        fun load() = InvocationHelper().also {
            val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
            run(emoji.FontLoadTask(ctx), it, executor, 17)
            executor.awaitTermination(5, TimeUnit.SECONDS)
        }
        assertNotNull(load().failure)
        Shadows.shadowOf(ctx.packageManager).addOrUpdateProvider(android.content.pm.ProviderInfo().apply { authority = m0_2.AUTHORITY; packageName = ctx.packageName; name = "P" })
        Shadows.shadowOf(ctx.contentResolver).registerInputStream(android.net.Uri.parse("content://${m0_2.AUTHORITY}/font"), "f".byteInputStream())
        assertEquals("f", String(load().loaded as ByteArray))
    }

    @Test fun externalParserFillsMetadata() {
        val metadata = org.apache.tika.metadata.Metadata()
        run(org.apache.tika.parser.external.ExternalParser(mapOf(java.util.regex.Pattern.compile("T: (.*)") to "t")), "T: x".byteInputStream(), metadata, 18)
        assertEquals("x", metadata.get("t"))
    }

    @Test fun loginsCompleteOrFail() {
        val web = WebLoginHandler()
        run(web, LoginRequest(), Bundle().apply { putString("access_token", "t") }, 19)
        assertEquals("t", web.token)
        run(web, LoginRequest(), Bundle(), 19)
        assertNotNull(web.error)
        val native = NativeLoginHandler()
        run(native, LoginRequest(), Bundle().apply { putInt("error_code", 190) }, 20)
        assertEquals(listOf(null, "Server error 190", "190"), native.failure)
        run(native, LoginRequest(), Bundle(), 20)
        assertNull(native.failure!![2])
    }

    @Test fun idTokenReachesSink() {
        val got = ArrayList<Any?>()
        val request = args.AuthRequestArgs(AppHandle.DEFAULT)
        thread {
            run(request, ResultSink { got.add(it) }, true, 21)
            FirebaseAuth.getInstance(app).currentUser = FirebaseAuth.User(AppHandle.DEFAULT, "tok")
            run(request, ResultSink { got.add(it) }, true, 21)
        }.join()
        assertEquals("[[no-current-user, No user currently signed in., null], [{token=tok}]]", "$got")
    }

    @Test fun appMessageCompletesSource() {
        val source = tcs()
        thread { run(null, app, source, 22) }.join()
        val m = source.task.getResult() as coreplugin.AppMessage
        assertEquals(listOf(app.name, "id", true, mapOf<String, Any>()), listOf(m.name, m.options["appId"], m.defaultApp, m.pluginConstants))
    }

    @Test fun autoInitIsSetAndReadBack() {
        val source = tcs()
        run(null, mapOf("enabled" to false), source, 23)
        assertEquals(mapOf("isAutoInitEnabled" to false), source.task.getResult())
        val failed = tcs()
        run(null, mapOf<Any, Any>(), failed, 99)
        assertTrue(failed.task.getException() is NullPointerException)
    }
}
