package player

import stats.PlaybackStatsCollector

// Hears the player's events for the playback-stats collector.
class PlayerListener(@JvmField val collector: PlaybackStatsCollector)
