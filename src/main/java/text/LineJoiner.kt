package text

// Joins lines with the separator; mode is reserved (1 is plain joining).
class LineJoiner(private val separator: String, mode: Int) {
    fun join(parts: List<String>): String = parts.joinToString(separator)
}
