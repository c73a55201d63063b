// Stand-in for the billing library's proxy activity that hosts its dialogs; e receives their results.
package com.android.billingclient.api

import android.app.Activity
import android.os.ResultReceiver

class ProxyBillingActivityV2 : Activity() {
    @JvmField
    var e: ResultReceiver? = null
}
