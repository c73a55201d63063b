// Stand-in for the billing library's internal helpers (u_2): the billing result that a returned intent
// carries, and warnings; r_2 is one of its internal types.
package com.google.android.gms.internal.play_billing

import android.content.Intent
import android.util.Log

object u_2 {
    // An intent without a response code gives 6, the billing library's error code.
    fun e(intent: Intent?, tag: String) = Result(intent?.getIntExtra("RESPONSE_CODE", 6) ?: 6)

    fun h(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    class Result(@JvmField val a: Int)
}

class r_2
