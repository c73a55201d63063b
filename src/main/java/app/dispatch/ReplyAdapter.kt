package app.dispatch

import callbacks.ResultCallback
import channels.ChannelMessenger
import results.ErrorFactory

// Hands a channel's reply to the callback: [code, message, details] is an error, [value] or [] a success, and no
// reply means the channel was not set up. Variants 7 and 8 (calls without a value) decode alike.
class ReplyAdapter(@JvmField val callback: ResultCallback, variant: Int) : ChannelMessenger.Reply {
    override fun reply(message: Any?) {
        val list = message as List<*>?
        callback.invoke(
            when {
                list == null -> Result.failure(ErrorFactory.create("channel-error", "Unable to establish connection on channel.", ""))
                list.size > 1 -> Result.failure(ErrorFactory.create(list[0] as String, list[1] as String, list[2]))
                else -> Result.success(list.firstOrNull())
            }
        )
    }
}
