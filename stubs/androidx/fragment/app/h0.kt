// Stand-in for the fragment library's special-effects operation (h0), which is complete once its
// last effect (e_2) has ended; an effect's c.a is its operation.
package androidx.fragment.app

open class h0 {
    @JvmField
    val effects = ArrayList<e_2>()
    @JvmField
    var isComplete = false

    fun c(effect: e_2) {
        if (effects.remove(effect) && effects.isEmpty()) isComplete = true
    }
}

class e_2(operation: h0) {
    @JvmField
    val c = Info(operation)

    init {
        operation.effects.add(this)
    }

    class Info(@JvmField val a: h0)
}
