package connection

// The outcome of a connection attempt; code 0 is success.
class ConnectionOutcome(@JvmField val code: Int) {
    companion object {
        @JvmField
        val SUCCESS = ConnectionOutcome(0)
    }
}
