// Stand-in for the document toolkit's total counter of a pipes iterator: counts the documents
// that the iterator will give.
package org.apache.tika.pipes.pipesiterator

fun interface TotalCounter {
    fun count(): Long
}
