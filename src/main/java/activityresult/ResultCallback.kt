package activityresult

import android.content.Intent

// Receives the ResultData of an activity started for result.
interface ResultCallback {
    fun onActivityResult(o: Any?)
}

class ResultData(@JvmField val resultCode: Int, @JvmField val data: Intent?)
