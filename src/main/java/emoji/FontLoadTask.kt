package emoji

import android.content.Context

// Loads the emoji font for the app whose context is source.
class FontLoadTask(@JvmField val source: Context)
