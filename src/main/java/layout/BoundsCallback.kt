package layout

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

interface BoundsCallback {
    fun getRightEdge(view: View): Int

    fun getAvailableSpace(): Int

    fun getScrollOffset(): Int

    fun computeLeftOffset(view: View): Int

    fun findViewAt(index: Int): View?
}

// Lays out a list's items in its parent view.
class ItemLayoutManager(private val parent: ViewGroup) {
    val parentWidth get() = parent.width

    fun getEndPadding() = parent.paddingRight

    fun getStartPadding() = parent.paddingLeft

    fun getChildAt(i: Int): View? = parent.getChildAt(i)
}

// An item's margins and the insets that its decorations take.
class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    @JvmField
    val decorInsets = Rect()
}
