// Stand-in for the messaging library's entry point: k turns auto-init on or off, f.b() reads it (on by default).
package com.google.firebase.messaging

class FirebaseMessaging {
    @JvmField
    val f = AutoInit()

    fun k(enabled: Boolean) {
        f.enabled = enabled
    }

    class AutoInit {
        @Volatile
        internal var enabled = true

        fun b() = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
