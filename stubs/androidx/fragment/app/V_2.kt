// Stand-in for the fragment library's fragment manager (V_2): the stack of launches for result (Q_2: the
// launching fragment's who and the request code) and the store of its fragments.
package androidx.fragment.app

import android.content.Intent

class V_2 {
    @JvmField
    val F = java.util.ArrayDeque<Q_2>()
    @JvmField
    val c = Store()

    class Store {
        @JvmField
        val active = HashMap<String, Fragment>()

        fun findByWho(who: String): Fragment? = active[who]
    }

    // The part of a fragment that gets the result of an activity that it started.
    fun interface Fragment {
        fun r(requestCode: Int, resultCode: Int, data: Intent?)
    }
}

class Q_2(@JvmField val a: String, @JvmField val b: Int)
