package content

import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

interface ContentBuilder {
    fun setImageUri(image: Uri?)

    fun setFlags(flags: Int)

    fun applyExtras(extras: Bundle?)

    fun build(): ContentPayload
}

// A content payload; its holder keeps the platform ContentInfo.
class ContentPayload(@JvmField val holder: ObjectHolder)

object ExtrasHelper {
    fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) = builder.setExtras(extras)
}

class ObjectHolder(@JvmField val value: Any?) {
    companion object {
        // Indexed by the NetworkCapabilities.TRANSPORT_* value.
        private val TRANSPORTS = arrayOf("cellular", "wifi", "bluetooth", "ethernet", "vpn", "wifi_aware", "lowpan")

        // No capabilities (no active network) give an empty list.
        fun capabilitiesToList(caps: NetworkCapabilities?): List<String> =
            TRANSPORTS.filterIndexed { i, _ -> caps?.hasTransport(i) == true }
    }
}
