package messages

import channels.ChannelMessenger

// A message channel: send encodes the message with the codec and sends it under the channel's name. Variant 17
// is the basic channel; taskQueue null means the platform thread.
class ChannelRequest(
    variant: Int,
    private val messenger: ChannelMessenger,
    private val name: String,
    private val codec: Codec,
    taskQueue: Any?,
) {
    fun send(message: Any?, reply: ChannelMessenger.Reply) = messenger.send(name, codec.encode(message), reply)

    fun interface Codec {
        fun encode(message: Any?): Any?
    }
}
