package reply

import channel.CallResult

// The reply sink that the channel hands to a call's handler.
interface ReplyHandler : CallResult {
    fun success(result: Any?)

    fun notImplemented()
}
