package channels

// The engine's transport of channel messages to Dart; reply gets the answer.
fun interface ChannelMessenger {
    fun send(channel: String, message: Any?, reply: Reply)

    fun interface Reply {
        fun reply(message: Any?)
    }
}
