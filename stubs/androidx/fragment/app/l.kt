// Stand-in for the fragment library's special-effects controller (l0_2) and its default kind (l):
// applying an operation ends each of its effects, which completes the operation.
package androidx.fragment.app

abstract class l0_2 {
    fun a(operation: h0) {
        for (effect in ArrayList(operation.effects)) operation.c(effect)
    }
}

class l : l0_2()
