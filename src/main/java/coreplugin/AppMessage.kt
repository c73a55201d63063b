/*
 * A mutable record of an initialised app for Dart, and the conversion of app options into the
 * string-keyed map that Dart reads.
 */
package coreplugin

import appcore.AppHandle

// An initialised app as Dart reads it.
class AppMessage {
    lateinit var name: String
    lateinit var options: Map<String, String?>
    @JvmField
    var defaultApp = false
    lateinit var pluginConstants: Map<String, Any?>
}

object CorePluginHost {
    /**
     * projectId may be null, which is why the message's option values are nullable.
     */
    fun optionsToMessage(options: AppHandle.Options) =
        mapOf("apiKey" to options.apiKey, "appId" to options.appId, "projectId" to options.projectId)
}
