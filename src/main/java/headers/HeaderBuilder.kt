package headers

import rtsp.HeaderBlock

// Gathers RTSP headers, in order, under their canonical names (HeaderBlock.normalize).
class HeaderBuilder(capacity: Int) {
    @JvmField
    val map = LinkedHashMap<String, ArrayList<String>>(capacity)

    // The headers that each message of a client carries.
    constructor(userAgent: String, sessionId: String?, cseq: Int) : this(4) {
        add("CSeq", cseq.toString())
        add("User-Agent", userAgent)
        if (sessionId != null) add("Session", sessionId)
    }

    fun add(name: String, value: String) {
        map.getOrPut(HeaderBlock.normalize(name)) { ArrayList() }.add(value.trim())
    }

    // Takes "Name: value" lines.
    fun addLines(lines: List<String>) {
        for (line in lines) {
            val colon = line.indexOf(':')
            require(colon > 0) { "Malformed header line: $line" }
            add(line.substring(0, colon).trim(), line.substring(colon + 1))
        }
    }
}
