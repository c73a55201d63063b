package app.dispatch

import java.util.IdentityHashMap

// The native objects that have a counterpart on the Dart side, each under its identifier.
class NativeInstanceRegistry {
    private val ids = IdentityHashMap<Any, Long>()

    // The instance's identifier; a new instance gets the next one.
    fun add(instance: Any): Long = synchronized(ids) { ids.getOrPut(instance) { ids.size.toLong() } }

    fun containsInstance(instance: Any?): Boolean = synchronized(ids) { ids.containsKey(instance) }
}
