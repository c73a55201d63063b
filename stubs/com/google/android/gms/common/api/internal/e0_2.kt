// Stand-in for Play services' composite client (e0_2): the outcomes z and y of its two sub-clients combine
// in k(), and b and d take their suspensions; l and C_2 are connection callbacks, L a listener notifier, m a
// listener holder (b its listener).
package com.google.android.gms.common.api.internal

import android.os.Bundle
import connection.ConnectionOutcome
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class e0_2(@JvmField val b: B, @JvmField val d: D) {
    @JvmField
    val Y: Lock = ReentrantLock()
    @JvmField
    var X = false
    @JvmField
    var z: ConnectionOutcome? = null
    @JvmField
    var y: ConnectionOutcome? = null
    @JvmField
    var outcome: ConnectionOutcome? = null

    // Once both outcomes are known, the first failure wins, else success.
    fun k() {
        val first = z
        val second = y
        if (first != null && second != null) outcome = if (first.code != 0) first else second
    }

    fun interface B {
        fun m(i: Int)
    }

    fun interface D {
        fun P(i: Int)
    }
}

interface l {
    fun s(bundle: Bundle?)

    fun m(i: Int)
}

interface C_2 {
    fun p(outcome: ConnectionOutcome?)
}

interface L {
    fun h(o: Any?)
}

class m(@JvmField var b: Any?)
