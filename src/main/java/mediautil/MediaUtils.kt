package mediautil

object MediaUtils {
    // Milliseconds to the player's microseconds.
    @JvmStatic
    fun toPlaybackTime(t: Long): Long = t * 1000
}

fun interface ValueConsumer {
    fun accept(value: Any?)
}
