// Stand-in for Play services' API client internals: E_2 holds a client's lock and condition, its current
// state z (an o_2; y_2 is the connecting one), its connections f and its owner Z with the granted scopes;
// H_2 is a client handle.
package com.google.android.gms.common.api.internal

import android.os.Bundle
import apicalls.ApiCall
import clients.ServiceClient
import com.google.android.gms.common.api.e_2
import connection.ConnectionOutcome
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class E_2 {
    @JvmField
    val a: Lock = ReentrantLock()
    @JvmField
    val b: Condition = a.newCondition()
    // The owner installs the first state.
    lateinit var z: o_2
    @JvmField
    val w: Any? = null
    @JvmField
    val x: Any? = null
    @JvmField
    val d: Any? = null
    @JvmField
    val y: Any? = null
    @JvmField
    val c: Any? = null
    @JvmField
    val f = HashMap<Any, ServiceClient>()
    @JvmField
    val Z = Owner()

    class Owner {
        @JvmField
        var c0: Set<*>? = null
    }
}

interface o_2 {
    fun a()

    fun v()

    fun b(call: ApiCall?): ApiCall?

    fun t(): Boolean

    fun u(result: ConnectionOutcome?, api: e_2<*>?, z: Boolean)

    fun o(i: Int)

    fun g(bundle: Bundle?)
}

// The connecting state, started by v(); calls stay pending in it.
class y_2(client: E_2, w: Any?, x: Any?, d: Any?, y: Any?, lock: Lock, c: Any?) : o_2 {
    @JvmField
    var started = false

    override fun a() {}

    override fun v() {
        started = true
    }

    override fun b(call: ApiCall?) = call

    override fun t() = false

    override fun u(result: ConnectionOutcome?, api: e_2<*>?, z: Boolean) {}

    override fun o(i: Int) {}

    override fun g(bundle: Bundle?) {}
}

class H_2
