package appcore

import java.util.Collections

// A named app; it is active while it stays the one registered under its name.
class AppHandle(@JvmField val name: String?, @JvmField val options: Options) {
    fun ensureActive() = check(apps[name] === this) { "App $name was deleted" }

    fun isDefaultApp() = name == DEFAULT

    class Options(@JvmField val apiKey: String, @JvmField val appId: String, @JvmField val projectId: String?)

    companion object {
        const val DEFAULT = "[DEFAULT]"
        private val apps: MutableMap<String?, AppHandle> = Collections.synchronizedMap(HashMap())

        // Registers the app under its name, in place of one of the same name.
        @JvmStatic
        fun initialize(name: String?, options: Options) = AppHandle(name, options).also { apps[name] = it }

        @JvmStatic
        fun getByName(name: String) = apps[name] ?: throw IllegalStateException("App $name does not exist")
    }
}
