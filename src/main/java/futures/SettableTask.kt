package futures

import collect.FixedCollection
import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.ListenableFuture

// A future that follows another one (attach) or takes the values gathered for it (collect).
class SettableTask : AbstractFuture<Any?>() {
    fun attach(future: ListenableFuture<*>) = setFuture(future)

    fun collect(values: FixedCollection) = set(values)
}
