// Stand-in for the app platform core plugin's registry of plugins: each registered plugin gives its constants for
// an app, and the registry gathers them under the plugins' names.
package io.flutter.plugins.firebase.core

import appcore.AppHandle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.ConcurrentHashMap

object FlutterFirebasePluginRegistry {
    @JvmField
    val plugins = ConcurrentHashMap<String, (AppHandle) -> Map<String, Any?>>()

    fun getPluginConstantsForFirebaseApp(app: AppHandle): Task<Map<String, Any?>?> {
        val source = TaskCompletionSource<Map<String, Any?>?>()
        try {
            source.setResult(plugins.mapValues { it.value(app) })
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }
}
