/*
 * Calls on the platform ContentInfo.Builder, which exists from API 31; the setters return the
 * builder they are given, so calls can chain.
 */
package compat

import android.content.ClipData
import android.net.Uri
import android.view.ContentInfo

object ContentInfoHelper {
    fun newBuilder(clipData: ClipData, source: Int) = ContentInfo.Builder(clipData, source)

    fun setLinkUri(builder: ContentInfo.Builder, uri: Uri?) = builder.setLinkUri(uri)

    fun setFlags(builder: ContentInfo.Builder, flags: Int) = builder.setFlags(flags)
}
