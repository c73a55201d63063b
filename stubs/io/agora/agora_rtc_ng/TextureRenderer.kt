// Stand-in for the video-call plugin's texture renderer: a takes new values (size, rotation and the
// like) from a map.
package io.agora.agora_rtc_ng

class TextureRenderer {
    @JvmField
    val values = HashMap<Any?, Any?>()

    companion object {
        @JvmStatic
        fun a(renderer: TextureRenderer, map: Map<*, *>) = renderer.values.putAll(map)
    }
}
