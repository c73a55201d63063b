package tracking

import android.os.Bundle
import events.EventRecorder
import sdk.Sdk

// Records a button click as the app event it was matched to.
object EventTracker {
    @JvmStatic
    fun track(queriedEvent: String, buttonText: String, features: FloatArray) {
        val params = Bundle()
        params.putString("_button_text", buttonText)
        params.putFloatArray("_features", features)
        EventRecorder(Sdk.applicationContext(), null).record(queriedEvent, params)
    }
}
