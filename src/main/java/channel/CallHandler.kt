package channel

// A method-channel call, its handler and the sink of its reply.
class ChannelCall(@JvmField val method: String?)

interface CallResult

interface CallHandler {
    fun onMethodCall(call: ChannelCall, result: CallResult)
}
