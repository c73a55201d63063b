package app.dispatch

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import appcore.AppHandle
import args.AuthRequestArgs
import audio.AudioTrackOutput
import autherrors.AuthErrors
import authsupport.AuthUsers
import billing.BillingClientVersion
import billing.BillingClientWrapper
import billing.BillingSetup
import billing.InvocationHelper
import billing.LegacyBillingClient
import billing.ListenerInvocationHandler
import billing.ModernBillingClient
import billing.ParamsInvocationHandler
import billing.ProductType
import billing.VersionedTask
import callbacks.ResultCallback
import collect.ImmutableSeq
import collect.ListBuilder
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.core.internal.application.impl.a_2
import common.BitmapRelay
import common.FrameFormat
import common.StreamMetadata
import compat.EditingEventCompat
import concurrent.Completion
import convert.Converters
import coreplugin.AppMessage
import coreplugin.CorePluginHost
import deferred.DeferredActivityRunnable
import emoji.FontLoadTask
import fontload.LoadCallbackTask

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.io.InputStream
import java.lang.reflect.Proxy
import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor

import kotlin.jvm.internal.Ref

import login.LoginRequest
import login.NativeLoginHandler
import login.WebLoginHandler
import maps.CompactMap
import media.PeriodQueueTracker
import messages.ChannelRequest

import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser

import player.PlayerListener
import progress.ProgressValue
import receiver.IntentHandler
import render.FrameRenderer
import render.FrameSink
import render.FrameUpdate
import results.ErrorFactory
import results.ResultSink
import safety.CrashGuard
import scheduling.EventScheduler
import sdkerrors.SdkException
import sdkerrors.ServiceException
import server.ServerHandle
import source.PeriodId
import state.StateChangeOwner
import state.StateEntry
import stats.CompletionCallback
import tasks.ListenerTask
import transform.DeferredCall
import transform.EditingMetrics
import transform.ExportFailure
import transform.ExportSession
import transform.TransformerCore
import transport.TransportEvent
import transport.TransportTarget
import util.Logs
import util.ReleaseListener

/**
 * Runs one of several deferred actions, selected by [kind], on the captured values.
 */
class CallbackRunnable(
    @JvmField val owner: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : Runnable {
    // Told by kind 9 whether the event was queued; set only by the event scheduler's constructor.
    private var completion: CompletionCallback? = null

    /**
     * Used by the event scheduler: stores the scheduler as owner, the target as first and the
     * event as second, with kind 9. The task is told when run() has queued the event or failed to.
     */
    constructor(owner: EventScheduler, first: TransportTarget, task: CompletionCallback, second: TransportEvent) :
        this(owner = owner, first = first, second = second, kind = 9) {
        completion = task
    }

    /**
     * Each branch casts owner, first and second to the types it expects. A runnable built with
     * values of the wrong types therefore fails with a ClassCastException when it runs, not when
     * it is built. Every kind not matched by 0 through 22 falls into the final branch.
     */
    override fun run() {
        when (kind) {
            // Forwards a client-certificate request to the Dart side over a named message channel.
            // It does so only while the host object is still present in the instance registry;
            // otherwise an error object is built and nothing is sent.
            0 -> {
                // The callback is created before the registry check but is only reached when the
                // message is actually sent, through the reply adapter.
                val callback = ResultCallback(12)
                val host = owner as WebViewClientHost
                val api = host.api
                val view = first as WebView
                val request = second as ClientCertRequest
                val registrar = api.registrar
                // A host that has been removed from the registry has no counterpart on the other
                // side of the channel, so sending would target an unknown instance.
                if (!registrar.instances.containsInstance(host)) {
                    ErrorFactory.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.codec()
                    val messenger = registrar.messenger
                    // The arguments go out as the list host, view, request in that order, and the
                    // receiving side decodes them by position. The reply comes back through
                    // ReplyAdapter variant 7, which wraps the callback.
                    ChannelRequest(
                        17,
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec,
                        null
                    ).send(listOf(host, view, request), ReplyAdapter(callback, 7))
                }
            }

            // Same flow as kind 0, but for a resource-loading request. Only the channel name, the
            // request type and the reply adapter variant (8) differ.
            1 -> {
                val callback = ResultCallback(12)
                val host = owner as WebViewClientHost
                val api = host.api
                val view = first as WebView
                val request = second as WebResourceRequest
                val registrar = api.registrar
                if (!registrar.instances.containsInstance(host)) {
                    ErrorFactory.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.codec()
                    val messenger = registrar.messenger
                    ChannelRequest(
                        17,
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                        codec,
                        null
                    ).send(listOf(host, view, request), ReplyAdapter(callback, 8))
                }
            }

            // Rebuilds the period queue of the playback-stats tracker from a list builder. For
            // example, if the list holds P0 and P1, playingPeriod becomes P0 and readingPeriod
            // becomes the captured second value. With an empty list, both keep their previous
            // values.
            2 -> {
                val listener = owner as PlayerListener
                val periods = (first as ListBuilder).build()
                val collector = listener.collector
                val player = collector.player
                val tracker = collector.queueTracker
                // The queue is stored as an immutable copy, so later changes to the builder's
                // contents cannot alter the tracker's queue.
                tracker.queue = ImmutableSeq.copyOf(periods)
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = periods[0] as PeriodId
                    tracker.readingPeriod = second as PeriodId
                }
                // currentPeriod is only resolved when it is still null. An existing current period
                // is left unchanged, whatever the new queue contains.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.resolveCurrentPeriod(
                        player,
                        tracker.queue,
                        tracker.playingPeriod,
                        tracker.period
                    )
                }
                // update runs last so that it sees the new queue and the new playing, reading and
                // current periods together.
                tracker.update(player.timelineState())
            }

            // Flushes and releases the audio track. The finally block runs even if flush or
            // release throws, so the listener is still notified and the pending-release count
            // still drops.
            3 -> {
                val track = owner as AudioTrack
                val handler = first as Handler
                val listener = second as ReleaseListener
                try {
                    track.flush()
                    track.release()
                } finally {
                    // A handler whose looper thread has ended cannot deliver posted work, so the
                    // listener task is only posted while that thread is alive.
                    if (handler.looper.thread.isAlive) {
                        handler.post(ListenerTask(listener, 23))
                    }
                    // pendingReleaseCount is shared by every release task and is only changed
                    // under releaseLock. When the last pending release finishes and the count
                    // reaches zero, the shared executor is shut down and the field is set to null.
                    // Whoever next reads the field finds no executor.
                    synchronized(AudioTrackOutput.releaseLock) {
                        if (--AudioTrackOutput.pendingReleaseCount == 0) {
                            val executor = AudioTrackOutput.releaseExecutor
                            executor.shutdown()
                            AudioTrackOutput.releaseExecutor = null
                        }
                    }
                }
            }

            // Marks the server as not started before the engine shuts down, then chains a kind-5
            // runnable onto the shutdown's completion. That runnable gets firstDone as owner,
            // shutdown as first and secondDone as second.
            4 -> {
                val server = owner as ServerHandle
                val firstDone = first as Completion
                val secondDone = second as Completion
                server.started = false
                val shutdown = server.engine.shutdown()
                shutdown.whenDone(CallbackRunnable(firstDone, shutdown, secondDone, 5))
            }

            // The target succeeds only when both the owner completion and the first completion
            // succeeded. For example, if firstDone succeeded but the shutdown failed,
            // target.fail(null) is called.
            5 -> {
                val succeeded = (owner as Completion).succeeded()
                val target = second as Completion
                if (succeeded && (first as Completion).succeeded()) {
                    target.succeed()
                } else {
                    target.fail(null)
                }
            }

            // The completion source receives a null result in the finally block, so anything
            // waiting on its task is released whether or not handle throws. An exception from
            // handle still propagates out of run.
            6 -> {
                val intent = first as Intent
                val completion = second as TaskCompletionSource<Any?>
                val handler = owner as IntentHandler
                try {
                    handler.handle(intent)
                } finally {
                    completion.setResult(null)
                }
            }

            // Hands the bitmap, together with its frame format, to the frame queue held as the
            // relay's target.
            7 -> {
                (owner as BitmapRelay).target.queueBitmap(
                    first as Bitmap,
                    second as FrameFormat
                )
            }

            // Handles a failed export. When the error code is 7003 and the core is in state 5 or 6
            // or has a pending retry, the current output and export are discarded, the result
            // builder is reset with status 6, and the next attempt starts. Otherwise the failure
            // is recorded, listeners are notified, metrics are reported and the core returns to
            // state 0.
            8 -> {
                val session = owner as ExportSession
                val outputs = (first as ListBuilder).build()
                val names = session.outputNames
                // Both names are read from the session before any branching, so the retry path
                // ignores them entirely.
                val primaryName = names.primaryName
                val secondaryName = names.secondaryName
                val holder = session.listenerHolder
                val failure = second as ExportFailure
                val errorCode = failure.errorCode
                val core = holder.value as TransformerCore
                // The early return below skips listener notification, metrics and the state reset.
                // On that path, none of the later steps run.
                if (errorCode == 7003) {
                    val state = core.state
                    if (state == 5 || state == 6 || core.hasPendingRetry()) {
                        core.pendingOutput = null
                        core.activeExport = null
                        val builder = core.resultBuilder
                        builder.reset()
                        builder.status = 6
                        TransformerCore.startNext(core)
                        return
                    }
                }
                core.resultBuilder.outputsBuilder.addAll(outputs)
                val resultBuilder = core.resultBuilder
                // Each name only overwrites the builder's value when it is non-null, so a value
                // set earlier survives a null here.
                if (primaryName != null) {
                    resultBuilder.primaryName = primaryName
                }
                if (secondaryName != null) {
                    resultBuilder.secondaryName = secondaryName
                }
                resultBuilder.failure = failure
                // cleanUp runs before the summary is built and before listeners hear about the
                // failure.
                core.cleanUp()
                val summary = resultBuilder.build()
                // DeferredCall variant 0 carries the core, summary and failure to the listeners,
                // and is sent with the event key -1.
                val notification = DeferredCall(core, summary, failure, 0)
                core.listeners.send(-1, notification)
                if (core.metricsEnabled()) {
                    // progress(holder) returning 2 means the holder was filled with a value. Any
                    // other return leaves progress at -1, and then no final progress is set on the
                    // metrics event. For example, a return of 2 with a holder value of 40 records
                    // a final progress of 40.
                    val progressHolder = ProgressValue('\u0000', 2)
                    val progress = if (core.progress(progressHolder) == 2) progressHolder.value else -1
                    val metrics = core.metricsCollector
                    val retrying = core.hasPendingRetry()
                    val builder = metrics.newEndedBuilder(3)
                        .setErrorCode(EditingMetrics.errorCodes.get(errorCode, 1))
                    if (progress != -1) {
                        EditingEventCompat.setFinalProgress(builder, progress)
                    }
                    metrics.applySummary(builder, summary, retrying)
                    // Every input item info from the summary is added to the event, in the
                    // summary's order.
                    val list = EditingMetrics.itemInfos(summary.items)
                    for (i in 0 until list.size) {
                        EditingEventCompat.addInputMediaItem(builder, list[i])
                    }
                    EditingEventCompat.setOutputMediaItem(builder, EditingMetrics.outputInfo(summary))
                    val event = builder.build()
                    val reporter = metrics.reporter
                    // The reported flag keeps the ended event from being sent more than once per
                    // reporter. When the session is null, the flag stays false and this event is
                    // dropped.
                    if (!reporter.reported) {
                        val editingSession = reporter.session
                        if (editingSession != null) {
                            editingSession.reportEditingEndedEvent(event)
                            reporter.reported = true
                        }
                    }
                    // A failure while closing the reporter is only logged, so the state reset
                    // below still runs.
                    try {
                        reporter.close()
                    } catch (e: Exception) {
                        Logs.warn("EditingMetricsCollector", "error while closing the metrics reporter", e)
                    }
                }
                // The core returns to state 0 and clears activeExport only on this non-retry path.
                core.state = 0
                core.activeExport = null
            }

            // Looks up the transport backend by the target's name. If it is registered, the event
            // is decorated by that backend and a DeferredCall variant 1 is run on the work queue
            // through runGuarded. Any exception is logged as a warning and not rethrown, so run()
            // returns normally.
            9 -> {
                val target = first as TransportTarget
                val transportName = target.backendName
                val event = second as TransportEvent
                val scheduler = owner as EventScheduler
                val logger = EventScheduler.logger
                try {
                    val transport = scheduler.backends.lookup(transportName)
                    // With an unregistered backend, the message is logged, the event is not
                    // queued and the callback is told.
                    if (transport == null) {
                        val errorMessage = "Transport backend '" + transportName + "' is not registered"
                        logger.warning(errorMessage)
                        completion?.onSchedule(IllegalArgumentException(errorMessage))
                    } else {
                        val decorated = transport.decorate(event)
                        val store = scheduler.workQueue
                        val task = DeferredCall(scheduler, target, decorated, 1)
                        store.runGuarded(task)
                        completion?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    completion?.onSchedule(e)
                }
            }

            // Sets the label on the active state. When the entry yields a snapshot, it is stored
            // under the entry's key in the node cache and the controller is marked dirty. refresh
            // always runs, with or without a snapshot.
            10 -> {
                val stateOwner = owner as StateChangeOwner
                val holder = stateOwner.holder
                val label = first as String
                val state = holder.target
                state.label = label
                val entry = second as StateEntry
                val snapshot = entry.snapshot()
                val controller = state.controller
                if (snapshot != null) {
                    val node = controller.node
                    val key = entry.key()
                    val cache = node.cache
                    cache.snapshots.put(key, snapshot)
                    controller.dirty = true
                }
                controller.refresh()
            }

            // Wraps the runnable together with both captured objects in a DeferredActivityRunnable
            // and passes it to the owner.
            11 -> {
                val self = owner as a_2
                val runnable = first as Runnable
                val outer = second as a_2
                self.a(DeferredActivityRunnable(self, runnable, outer))
            }

            // endViewTransition runs first, so the view's transition in the container has ended
            // before the second captured object is handed on.
            12 -> {
                val container = owner as ViewGroup
                val effect = second as androidx.fragment.app.e_2
                container.endViewTransition(first as View)
                effect.c.a.c(effect)
            }

            // Queries subscription products through the billing wrapper held in the reference,
            // using a VersionedTask built from the version and context. It is skipped while
            // CrashGuard has disabled BillingSetup, and any throwable is reported to CrashGuard
            // rather than rethrown.
            13 -> {
                val wrapperRef = owner as Ref.ObjectRef<*>
                val version = first as BillingClientVersion
                val context = second as Context
                if (!CrashGuard.isDisabled(BillingSetup::class.java)) {
                    try {
                        (wrapperRef.element as BillingClientWrapper).query(
                            ProductType.SUBS,
                            VersionedTask(version, context, 1)
                        )
                    } catch (th: Throwable) {
                        CrashGuard.handle(BillingSetup::class.java, th)
                    }
                }
            }

            // Queries products through reflection. A dynamic proxy implementing listenerClass
            // routes its calls to ListenerInvocationHandler, which holds the client, product type
            // and completion handler. queryMethod is then invoked with the product type's value
            // and the proxy.
            14 -> {
                val client = owner as LegacyBillingClient
                val productType = first as ProductType
                val completionHandler = second as Runnable
                if (!CrashGuard.isDisabled(LegacyBillingClient::class.java)) {
                    try {
                        val proxy = Proxy.newProxyInstance(
                            client.listenerClass.classLoader,
                            arrayOf(client.listenerClass),
                            ListenerInvocationHandler(client, productType, completionHandler)
                        )
                        val clientClass = client.clientClass
                        val queryMethod = client.queryMethod
                        var instance: Any? = null
                        // If the client is disabled or reading client throws, instance stays null
                        // and the query is still invoked with a null receiver.
                        if (!CrashGuard.isDisabled(client)) {
                            try {
                                instance = client.client
                            } catch (th: Throwable) {
                                CrashGuard.handle(client, th)
                            }
                        }
                        InvocationHelper.invoke(clientClass, queryMethod, instance, productType.value, proxy)
                    } catch (th: Throwable) {
                        CrashGuard.handle(LegacyBillingClient::class.java, th)
                    }
                }
            }

            // Same reflective pattern as kind 14, but the query takes a params object built
            // through a reflective builder chain: newBuilder, then setProductType, then build. The
            // proxy's handler receives the product type and completion handler as an argument
            // array.
            15 -> {
                val client = owner as ModernBillingClient
                val productType = first as ProductType
                val completionHandler = second as Runnable
                if (!CrashGuard.isDisabled(ModernBillingClient::class.java)) {
                    try {
                        val classLoader = client.listenerClass.classLoader
                        val interfaces = arrayOf(client.listenerClass)
                        val handlerArgs = arrayOf<Any?>(productType, completionHandler)
                        val proxy = Proxy.newProxyInstance(
                            classLoader,
                            interfaces,
                            ParamsInvocationHandler(client, handlerArgs)
                        )
                        val clientClass = client.clientClass
                        val queryMethod = client.queryMethod
                        val instance: Any?
                        if (!CrashGuard.isDisabled(client)) {
                            instance = try {
                                client.client
                            } catch (th: Throwable) {
                                CrashGuard.handle(client, th)
                                null
                            }
                        } else {
                            instance = null
                        }
                        val builderClass = client.paramsBuilderClass
                        var params: Any? = null
                        // If the client is disabled or any builder step throws, params stays null
                        // and the query below is still invoked with null params.
                        if (!CrashGuard.isDisabled(client)) {
                            try {
                                // The null receiver makes this a static call on paramsClass. Its
                                // result is the receiver of the next two calls.
                                val builder = InvocationHelper.invoke(client.paramsClass, client.newBuilderMethod, null)
                                val typedBuilder = InvocationHelper.invoke(
                                    builderClass,
                                    client.setProductTypeMethod,
                                    builder,
                                    productType.value
                                )
                                params = InvocationHelper.invoke(builderClass, client.buildMethod, typedBuilder)
                            } catch (th: Throwable) {
                                CrashGuard.handle(client, th)
                            }
                        }
                        InvocationHelper.invoke(clientClass, queryMethod, instance, params, proxy)
                    } catch (th: Throwable) {
                        CrashGuard.handle(ModernBillingClient::class.java, th)
                    }
                }
            }

            // Combines the stream metadata with the renderer's current format into a FrameUpdate
            // and submits it to the sink.
            16 -> {
                val renderer = owner as FrameRenderer
                val format = renderer.format
                val metadata = second as StreamMetadata
                val update = FrameUpdate(metadata, format)
                (first as FrameSink).submit(update)
            }

            // Starts loading emoji font metadata. The executor is assigned to the loader under the
            // loader's lock before the load begins. Any throwable, including a null lookup result,
            // is reported through the callback's onFailure and shuts the executor down. On success
            // the executor is left running.
            17 -> {
                val task = owner as FontLoadTask
                val callback = first as InvocationHelper
                val executor = second as ThreadPoolExecutor
                try {
                    val job = com.google.android.gms.internal.play_billing.m0_2.e(task.source)
                    if (job == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val loader = job.loader
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    job.loader.load(LoadCallbackTask(callback, executor))
                } catch (th: Throwable) {
                    callback.onFailure(th)
                    executor.shutdown()
                }
            }

            // This branch only passes the parser, stream and metadata through; it does not itself
            // close the stream.
            18 -> {
                ExternalParser.c(owner as ExternalParser, first as InputStream, second as Metadata)
            }

            // prepare and complete run in order with the values. An SdkException from either call
            // leads to complete being called with null values and the exception, so complete can
            // run twice if it throws one itself. Other exceptions propagate out of run.
            19 -> {
                val handler = owner as WebLoginHandler
                val request = first as LoginRequest
                val values = second as Bundle
                try {
                    handler.prepare(request, values)
                    handler.complete(request, values, null)
                } catch (e: SdkException) {
                    handler.complete(request, null, e)
                }
            }

            // ServiceException is caught before SdkException. If it extends SdkException, its
            // error type, description and code, converted to a string, still reach handleFailure.
            // Any other SdkException reports only its message.
            20 -> {
                val handler = owner as NativeLoginHandler
                val request = first as LoginRequest
                val extras = second as Bundle
                try {
                    handler.prepare(request, extras)
                    handler.handleSuccess(request, extras)
                } catch (e: ServiceException) {
                    val error = e.error
                    handler.handleFailure(request, error.errorType, error.describe(), "${error.code}")
                } catch (e: SdkException) {
                    handler.handleFailure(request, null, e.message, null)
                }
            }

            // With no current user, the sink receives a missing-user error. Otherwise this branch
            // blocks on Tasks.await for the token task, and Tasks.await throws if called on the
            // main thread. Any exception, including one raised when reloadUser is null, is
            // converted and reported through the sink.
            21 -> {
                val reloadUser = second as Boolean?
                val currentDynamicUser = AuthUsers.currentUser(owner as AuthRequestArgs)
                val sink = first as ResultSink
                if (currentDynamicUser == null) {
                    sink.error(AuthErrors.missingUser())
                } else {
                    try {
                        val result = Tasks.await(
                            FirebaseAuth.getInstance(AppHandle.getByName(currentDynamicUser.appName))
                                .k(currentDynamicUser, reloadUser!!)
                        )
                        sink.success(Converters.tokenResult(result))
                    } catch (e: Exception) {
                        sink.error(AuthErrors.fromException(e))
                    }
                }
            }

            // Builds the app message: name, options, default-app flag, and plugin constants
            // awaited synchronously with Tasks.await. A null name or null constants raise
            // IllegalStateException. Every exception is routed to the completion source, so its
            // task always completes, either with the message or with the exception.
            22 -> {
                val app = first as AppHandle
                val completion = second as TaskCompletionSource<Any?>
                try {
                    app.ensureActive()
                    val name = app.name
                    app.ensureActive()
                    val options = CorePluginHost.optionsToMessage(app.options)
                    val isDefaultApp = app.isDefaultApp()
                    val pluginConstants = Tasks.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app))
                    val pigeonReadyApp = AppMessage()
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    pigeonReadyApp.name = name
                    pigeonReadyApp.options = options
                    pigeonReadyApp.defaultApp = isDefaultApp
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    pigeonReadyApp.pluginConstants = pluginConstants
                    completion.setResult(pigeonReadyApp)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }

            else -> {
                // Reads "enabled" from the arguments map. A missing or null value makes
                // requireNonNull throw NullPointerException, which is passed to setException. The
                // result map has the single key isAutoInitEnabled, read from the messaging
                // instance after the call above rather than copied from the argument.
                val arguments = first as Map<*, *>
                val completion = second as TaskCompletionSource<Any?>
                try {
                    val messaging = FirebaseMessaging.getInstance()
                    val enabled = arguments["enabled"]
                    Objects.requireNonNull(enabled)
                    messaging.k(enabled as Boolean)
                    val enabledMap = CompactMap<String, Any>(0)
                    enabledMap.put("isAutoInitEnabled", messaging.f.b())
                    completion.setResult(enabledMap)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
        }
    }
}
