package analytics

// A player action selected by its kind number, posted with an event id.
class EventAction(@JvmField val kind: Int)
