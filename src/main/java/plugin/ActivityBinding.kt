package plugin

import android.app.Activity

// A plugin's view of its host activity.
interface ActivityBinding {
    fun addListener(callback: ActivityResultListener)

    fun getActivity(): Activity
}

interface ActivityResultListener
