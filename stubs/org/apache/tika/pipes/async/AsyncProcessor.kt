// Stand-in for the document toolkit's asynchronous pipes processor: c counts the documents to
// process with a counter and keeps the total.
package org.apache.tika.pipes.async

import org.apache.tika.pipes.pipesiterator.TotalCounter

class AsyncProcessor {
    @JvmField
    var total = -1L

    companion object {
        @JvmStatic
        fun c(processor: AsyncProcessor, counter: TotalCounter) {
            processor.total = counter.count()
        }
    }
}
