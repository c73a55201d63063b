package ffmpeg

import reply.ReplyHandler

// The pending answer of a plugin call.
class ResultHolder(@JvmField val result: ReplyHandler)

// A conversion session, with the sink of its events.
class SessionRef(@JvmField val events: ReplyHandler)
