package autherrors

import results.ErrorFactory
import java.util.concurrent.ExecutionException

object AuthErrors {
    fun missingUser() = ErrorFactory.create("no-current-user", "No user currently signed in.", null)

    // The cause of a failed task, or the exception itself, as an error for Dart.
    fun fromException(e: Exception): ErrorFactory.ChannelError {
        val cause = (e as? ExecutionException)?.cause ?: e
        return cause as? ErrorFactory.ChannelError ?: ErrorFactory.create("unknown", cause.message ?: "$cause", null)
    }
}
