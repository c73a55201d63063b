// Stand-in for the emoji library's look-up of the default font provider (m0_2.e): the config of the installed
// provider of the emoji font, or null when the device has none.
package com.google.android.gms.internal.play_billing

import android.content.Context
import android.net.Uri
import fontload.FontMetadataLoader

object m0_2 {
    const val AUTHORITY = "emoji.font.provider"

    fun e(context: Context): Config? {
        val provider = context.packageManager.resolveContentProvider(AUTHORITY, 0) ?: return null
        return Config(FontMetadataLoader(context, Uri.parse("content://${provider.authority}/font")))
    }

    class Config(@JvmField val loader: FontMetadataLoader)
}
