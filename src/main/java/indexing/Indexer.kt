package indexing

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dispatch2.SwitchTask
import org.json.JSONArray
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

// Uploads the app's view tree for indexing through the uploader that the app gives, which tells
// whether the upload succeeded.
class Indexer(private val uploader: (Bundle) -> Boolean) {
    @JvmField
    var timer: Timer? = null
    // The digest of the last tree uploaded.
    @JvmField
    var previousDigest: String? = null

    fun sendTree(request: Bundle, digest: String?) {
        if (uploader(request)) previousDigest = digest
    }

    companion object {
        const val TAG = "Indexer"
    }
}

// Each run takes the view tree under root as JSON and sends it (SwitchTask kind 7).
class IndexingTask(private val root: View, private val indexer: Indexer) : TimerTask() {
    override fun run() = SwitchTask(7, tree(root).toString(), indexer).run()

    private fun tree(view: View): JSONObject {
        val node = JSONObject().put("classname", view.javaClass.name)
        if (view is TextView) node.put("text", view.text)
        if (view is ViewGroup) node.put("childviews", JSONArray((0 until view.childCount).map { tree(view.getChildAt(it)) }))
        return node
    }
}

// The class under which CrashGuard flags event logging.
class EventLogger
