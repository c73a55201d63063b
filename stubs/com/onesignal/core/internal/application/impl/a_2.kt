// Stand-in for the push SDK's application service (a_2): a(...) runs work later on the main thread.
package com.onesignal.core.internal.application.impl

import android.os.Handler
import android.os.Looper

class a_2 {
    fun a(r: Runnable) {
        Handler(Looper.getMainLooper()).post(r)
    }
}
