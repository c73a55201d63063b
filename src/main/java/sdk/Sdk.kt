package sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

// The SDK's hold on the app: its context, given once at start, and the settings that the app
// writes as meta-data in its manifest.
object Sdk {
    private lateinit var context: Context

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun applicationContext(): Context = context

    @JvmStatic
    fun applicationId(): String =
        checkNotNull(metaData().getString("sdk.ApplicationId")) { "sdk.ApplicationId is not set in the manifest" }

    internal fun metaData(): Bundle =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            ?: Bundle.EMPTY
}

object SdkSettings {
    // Automatic event logging is on unless the app turns it off.
    @JvmStatic
    fun isAutoLogEnabled(): Boolean = Sdk.metaData().getBoolean("sdk.AutoLogAppEventsEnabled", true)
}
