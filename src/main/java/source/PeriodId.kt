package source

// Identifies a media period by the uid of its period in the timeline.
class PeriodId(@JvmField val uid: Any)
