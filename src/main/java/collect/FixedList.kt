package collect

// Marks the immutable collections of this package.
interface FixedCollection

// An immutable list: a copy of its items, which later changes to the source do not reach.
open class FixedList<E>(items: Collection<E>) : AbstractList<E>(), FixedCollection {
    private val items: Array<Any?> = items.toTypedArray()

    override val size: Int
        get() = items.size

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): E = items[index] as E

    companion object {
        @JvmStatic
        fun <E> copyOf(items: Collection<E>): FixedList<E> = items as? FixedList<E> ?: FixedList(items)
    }
}

class ArrayFixedList(items: Collection<*>) : FixedList<Any?>(items) {
    companion object {
        @JvmField
        val EMPTY = ArrayFixedList(emptyList<Any?>())
    }
}

class ImmutableSeq(items: Collection<*>) : FixedList<Any?>(items) {
    companion object {
        @JvmStatic
        fun copyOf(items: Collection<*>): ImmutableSeq = items as? ImmutableSeq ?: ImmutableSeq(items)
    }
}

// Gathers items and builds an immutable list of them.
open class ListBuilder(capacity: Int) {
    private val items = ArrayList<Any?>(capacity)

    fun add(item: Any?): ListBuilder {
        items.add(item)
        return this
    }

    fun addAll(items: Collection<*>): ListBuilder {
        this.items.addAll(items)
        return this
    }

    fun build(): ImmutableSeq = ImmutableSeq(items)
}

class FixedListBuilder(capacity: Int) : ListBuilder(capacity)

// An immutable map built from alternating keys and values, in their order.
class FixedMap private constructor(map: Map<String, String>) : Map<String, String> by map {
    companion object {
        // size is the number of entries; extra is not used.
        @JvmStatic
        fun create(size: Int, keysAndValues: Array<out Any?>, extra: Any?): FixedMap {
            val map = LinkedHashMap<String, String>()
            for (i in 0 until size) {
                map[keysAndValues[2 * i] as String] = keysAndValues[2 * i + 1] as String
            }
            return FixedMap(map)
        }
    }
}
