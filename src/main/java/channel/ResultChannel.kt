package channel

import reply.ReplyHandler

// A method channel's call as seen by its answer: the reply sink that the channel hands in.
class ResultChannel(@JvmField val result: ReplyHandler)
