package relay

import reply.ReplyHandler

// A relayed call whose list answer goes to the reply sink that the channel hands in.
class Channel(@JvmField val result: ReplyHandler)
