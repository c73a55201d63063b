package media

import collect.ImmutableSeq
import common.PeriodInfo
import source.PeriodId
import stats.PlaybackStatsCollector

// Keeps the queue of media periods and which of them is playing, reading and current.
class PeriodQueueTracker {
    @JvmField
    var queue = ImmutableSeq(emptyList<Any>())
    @JvmField
    var playingPeriod: PeriodId? = null
    @JvmField
    var readingPeriod: PeriodId? = null
    @JvmField
    var currentPeriod: PeriodId? = null
    @JvmField
    val period = PeriodInfo()
    // The tracked periods that the last timeline holds.
    @JvmField
    var inTimeline = emptyList<PeriodId>()

    fun update(timeline: List<Any>) {
        inTimeline = (queue + listOf(playingPeriod, readingPeriod, currentPeriod)).filterIsInstance<PeriodId>()
            .distinct().filter { it.uid in timeline }
    }

    companion object {
        // The queued period that the player plays now; with an empty queue, the playing period if the player plays it.
        @JvmStatic
        fun resolveCurrentPeriod(
            player: PlaybackStatsCollector.Player,
            queue: ImmutableSeq,
            playing: PeriodId?,
            period: PeriodInfo,
        ): PeriodId? {
            val uid = player.timelineState().getOrNull(player.currentIndex)
            return queue.firstOrNull { (it as PeriodId).uid == uid } as PeriodId?
                ?: playing?.takeIf { queue.isEmpty() && it.uid == uid }
        }
    }
}
