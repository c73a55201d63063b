package profile

import java.io.Serializable

// Diagnostics of a profile install.
interface DiagnosticsListener {
    fun logInstallResult(resultCode: Int, th: Serializable?)

    fun logCompressedProfile()
}
