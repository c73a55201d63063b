package fontload

import android.content.Context
import android.net.Uri
import billing.InvocationHelper
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

interface MetadataLoader {
    fun load(callback: LoadCallbackTask)
}

// Reads the emoji font's metadata, the font file that the provider serves, on the executor set before load.
class FontMetadataLoader(private val context: Context, private val font: Uri) : MetadataLoader {
    @JvmField
    val lock = Any()
    @JvmField
    var executor: Executor? = null

    override fun load(callback: LoadCallbackTask) {
        synchronized(lock) { executor!! }.execute {
            try {
                callback.onLoaded(context.contentResolver.openInputStream(font)!!.use { it.readBytes() })
            } catch (t: Throwable) {
                callback.onFailure(t)
            }
        }
    }
}

// Hands the outcome of a load to the callback, then shuts the load's executor down.
class LoadCallbackTask(private val callback: InvocationHelper, private val executor: ThreadPoolExecutor) {
    fun onLoaded(metadata: ByteArray) = try {
        callback.onLoaded(metadata)
    } finally {
        executor.shutdown()
    }

    fun onFailure(t: Throwable) = try {
        callback.onFailure(t)
    } finally {
        executor.shutdown()
    }
}
