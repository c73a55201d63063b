package profile

import java.io.Serializable

// Diagnostics of a profile install.
interface DiagnosticsListener {
    fun logInstallResult(resultCode: Int, throwable: Serializable?)

    fun logCompressedProfile()
}
