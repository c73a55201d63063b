package messaging

// A message: its number (an RTSP status, for a response), subject (headers) and body.
class Envelope(@JvmField val number: Int, @JvmField val subject: Any?, @JvmField val body: Any?)
