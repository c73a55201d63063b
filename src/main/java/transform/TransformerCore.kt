package transform

import android.content.Context
import android.graphics.Bitmap
import android.media.metrics.EditingEndedEvent
import android.media.metrics.EditingSession
import android.media.metrics.MediaItemInfo
import android.media.metrics.MediaMetricsManager
import android.os.SystemClock
import android.util.SparseIntArray
import collect.ImmutableSeq
import collect.ListBuilder
import common.FrameFormat
import progress.ProgressValue
import scheduling.EventScheduler
import transport.TransportEvent
import transport.TransportTarget
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

// The state of the exports of one transformer. States: 0 idle, 1 processing the whole input; 5 and 6 are the
// states in which a failure to append to the muxer (7003) restarts the export.
class TransformerCore(context: Context, private val collectMetrics: Boolean) {
    @JvmField
    val metricsCollector = MetricsCollector(context)
    @JvmField
    var state = 0
    @JvmField
    var pendingOutput: Any? = null
    @JvmField
    var activeExport: Any? = null
    // True while a resumed export runs.
    @JvmField
    var resumed = false
    // The progress in percent, -1 while unknown.
    @JvmField
    var progressPercent = -1
    @JvmField
    val resultBuilder = ResultBuilder()
    @JvmField
    val listeners = Listeners()

    fun hasPendingRetry() = resumed

    fun cleanUp() {
        pendingOutput = null
    }

    fun metricsEnabled() = collectMetrics

    // 2 (available) when it filled holder with the progress.
    fun progress(holder: ProgressValue): Int {
        if (progressPercent < 0) return 0
        holder.value = progressPercent
        return 2
    }

    class ResultBuilder {
        @JvmField
        var status = 0
        @JvmField
        var outputsBuilder = ListBuilder(2)
        @JvmField
        var primaryName: String? = null
        @JvmField
        var secondaryName: String? = null
        @JvmField
        var failure: ExportFailure? = null

        fun reset() {
            status = 0
            outputsBuilder = ListBuilder(2)
            primaryName = null
            secondaryName = null
            failure = null
        }

        fun build() = Summary(outputsBuilder.build(), primaryName, secondaryName, status, failure)
    }

    // items: the processed inputs, each given by its container MIME type; the names are those of the encoders.
    class Summary(
        @JvmField val items: ImmutableSeq,
        @JvmField val primaryName: String?,
        @JvmField val secondaryName: String?,
        @JvmField val status: Int,
        @JvmField val failure: ExportFailure?,
    )

    fun interface Listener {
        fun onError(core: TransformerCore, summary: Summary, failure: ExportFailure)
    }

    class Listeners {
        @JvmField
        val all = CopyOnWriteArrayList<Listener>()

        // eventKey -1 is the export error.
        fun send(eventKey: Int, call: DeferredCall) = all.forEach(call::invoke)
    }

    // Reports the editing-ended event of the exports to the platform's media metrics.
    class MetricsCollector(context: Context) {
        private val created = SystemClock.elapsedRealtime()
        @JvmField
        val reporter = Reporter(context.getSystemService(MediaMetricsManager::class.java)?.createEditingSession())

        fun newEndedBuilder(finalState: Int) = EditingEndedEvent.Builder(finalState)

        fun applySummary(builder: EditingEndedEvent.Builder, summary: Summary, retrying: Boolean) {
            builder.setTimeSinceCreatedMillis(SystemClock.elapsedRealtime() - created)
            if (retrying) builder.addOperationType(EditingEndedEvent.OPERATION_TYPE_RESUMED)
        }
    }

    class Reporter(@JvmField val session: EditingSession?) {
        @JvmField
        var reported = false

        fun close() {
            session?.close()
        }
    }

    companion object {
        // Starts processing the whole input again.
        @JvmStatic
        fun startNext(core: TransformerCore) {
            core.state = 1
        }
    }
}

class ExportFailure(message: String?, @JvmField val errorCode: Int) : Exception(message)

// An export that runs: the names of its encoders and the holder of its core.
class ExportSession(core: TransformerCore, primaryName: String?, secondaryName: String?) {
    @JvmField
    val outputNames = Names(primaryName, secondaryName)
    @JvmField
    val listenerHolder = CoreHolder(core)

    class Names(@JvmField val primaryName: String?, @JvmField val secondaryName: String?)

    class CoreHolder(@JvmField val value: TransformerCore)
}

// Input frames for the video pipeline, each a bitmap with its format.
class FrameQueue {
    @JvmField
    val frames = ConcurrentLinkedQueue<Pair<Bitmap, FrameFormat>>()

    fun queueBitmap(bitmap: Bitmap, format: FrameFormat) {
        frames.add(bitmap to format)
    }
}

object EditingMetrics {
    // Export error codes to those of the platform's editing events.
    @JvmField
    val errorCodes = SparseIntArray().apply {
        put(1001, EditingEndedEvent.ERROR_CODE_FAILED_RUNTIME_CHECK)
        intArrayOf(2000, 2001, 2002, 2004, 2005, 2006, 2007, 2008).forEachIndexed { i, c -> put(c, 3 + i) }
        intArrayOf(3001, 3002, 3003, 4001, 4002, 4003, 5001, 6001, 7001).forEachIndexed { i, c -> put(c, 11 + i) }
    }

    fun itemInfos(items: List<*>) = items.map { MediaItemInfo.Builder().setContainerMimeType(it as String).build() }

    fun outputInfo(summary: TransformerCore.Summary): MediaItemInfo {
        val builder = MediaItemInfo.Builder()
        summary.primaryName?.let(builder::addCodecName)
        summary.secondaryName?.let(builder::addCodecName)
        return builder.build()
    }
}

// Variant 0 tells an export listener that the export failed (core, summary, failure); variant 1, run, stores
// the decorated event for its target in the scheduler's store.
class DeferredCall(private val a: Any?, private val b: Any?, private val c: Any?, variant: Int) : Runnable {
    fun invoke(listener: TransformerCore.Listener) =
        listener.onError(a as TransformerCore, b as TransformerCore.Summary, c as ExportFailure)

    override fun run() = (a as EventScheduler).workQueue.persist(b as TransportTarget, c as TransportEvent)
}
