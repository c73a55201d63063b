package render

import frames.Frame

fun interface RenderTarget {
    fun update(frame: Frame)
}

// Identifies a media item.
class Key
