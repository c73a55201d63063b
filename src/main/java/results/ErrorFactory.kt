package results

import channels.ChannelMessenger

// Builds the errors that go back to Dart.
object ErrorFactory {
    fun create(code: String, message: String, details: Any?) = ChannelError(code, message, details)

    class ChannelError(@JvmField val code: String, message: String, @JvmField val details: Any?) : RuntimeException(message)
}

// Sends a call's outcome back over the channel's reply, as [value] or [code, message, details].
class ResultSink(private val reply: ChannelMessenger.Reply) {
    fun success(value: Any?) = reply.reply(listOf(value))

    fun error(e: ErrorFactory.ChannelError) = reply.reply(listOf(e.code, e.message, e.details))
}
