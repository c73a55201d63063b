/*
 * Unchecked SDK errors; ServiceException carries the server's error and takes its message.
 */
package sdkerrors

open class SdkException(message: String?) : RuntimeException(message)

// An SdkException that carries the server's error.
class ServiceException(@JvmField val error: ServiceError) : SdkException(error.message) {
    class ServiceError(@JvmField val errorType: String?, @JvmField val message: String?, @JvmField val code: Int) {
        /**
         * Without a message, names the code instead.
         */
        fun describe() = message ?: "Server error $code"
    }
}
