package app.dispatch

// A player action of the given kind for a session, posted with its ticket.
class Wrapper(@JvmField val ticket: Any?, @JvmField val session: Any?, @JvmField val kind: Int)
