package retry

import java.util.Collections

// The upload retry rule of pending events: a batch that failed with a server error goes back to the
// queue, at most 5 times in a row (retryCount, shared by all batches), unless retrying cannot help.
object EventRetry {
    @JvmField
    val droppedCodes = setOf(501, 505)
    @JvmField
    val retryCodes = 500..599
    @JvmField
    var retryCount = 0
    private val pending = Collections.synchronizedList(ArrayList<Any?>())

    // The process-wide queue of events waiting for upload.
    @JvmStatic
    fun pendingEvents(): MutableList<Any?> = pending
}
