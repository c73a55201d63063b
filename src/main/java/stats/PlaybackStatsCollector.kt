package stats

import media.PeriodQueueTracker

// Collects playback statistics of a player, keeping track of its queue of media periods.
class PlaybackStatsCollector(@JvmField val player: Player) {
    @JvmField
    val queueTracker = PeriodQueueTracker()

    // What the collector sees of the player: the uids of its timeline's periods and the index of the one playing.
    class Player(@JvmField var timeline: List<Any>, @JvmField var currentIndex: Int) {
        fun timelineState() = timeline
    }
}

// Told when a scheduled event has been stored (error null) or has failed.
fun interface CompletionCallback {
    fun onSchedule(error: Exception?)
}
