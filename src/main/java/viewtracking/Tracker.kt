package viewtracking

import android.widget.EditText

// Tracks the text fields of a screen, so that their input can be read.
class Tracker {
    @JvmField
    val editTexts = ArrayList<EditText>()

    fun bindEditText(view: EditText) {
        editTexts.add(view)
    }
}
