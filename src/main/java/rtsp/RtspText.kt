/*
 * Reads and writes the text of RTSP 1.0 messages and their SDP bodies. Methods are numbers from 1,
 * their positions in METHODS; RtspClient sends these numbers, and methodName turns them back into
 * names. The parsers throw ContentParseException, an IOException, when input does not fit its
 * pattern, but an unknown method name fails with IllegalArgumentException. HeaderBlock looks
 * headers up under normalized names, and AuthInfo answers a server's challenge with the
 * Authorization value for each request.
 */
package rtsp

import android.net.Uri
import collect.ArrayFixedList
import collect.FixedList
import crypto.Digests
import headers.HeaderBuilder
import media.ContentParseException
import java.util.Base64
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.roundToLong

// The text of RTSP 1.0 messages: start lines, method numbers and header values.
object RtspText {
    /**
     * Group 1 is the status code and the reason phrase may be absent, so "RTSP/1.0 200 OK" and
     * "RTSP/1.0 200" both give 200.
     */
    @JvmField
    val STATUS_LINE: Pattern = Pattern.compile("RTSP/1\\.0 (\\d{3})(?: .*)?")
    @JvmField
    val REQUEST_LINE: Pattern = Pattern.compile("([A-Z_]+) (\\S+) RTSP/1\\.0")
    /**
     * Sender.send ends a request with two empty lines, so joining with this separator puts the
     * blank CRLF line after the last header.
     */
    const val LINE_SEPARATOR = "\r\n"
    // Numbered from 1 in this order.
    private val METHODS = listOf(
        "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT",
        "SETUP", "SET_PARAMETER", "TEARDOWN"
    )
    /**
     * Group 1 is the session id and group 2 an optional timeout of at most nine digits.
     */
    private val SESSION = Pattern.compile("([\\w\$.+-]+)(?:;\\s*timeout=(\\d{1,9}))?")
    private val CHALLENGE = Pattern.compile("(Basic|Digest) (.+)", Pattern.CASE_INSENSITIVE)
    /**
     * Group 2 is a quoted value, which may hold commas and spaces; group 3 is a bare value, which
     * may be empty.
     */
    private val PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))")

    /**
     * OPTIONS is 4, PLAY 6 and SETUP 10; a number outside 1 to 12 throws
     * IndexOutOfBoundsException.
     */
    @JvmStatic
    fun methodName(method: Int): String = METHODS[method - 1]

    /**
     * The match is case-sensitive: indexOf gives -1 for an unknown name, so the result 0 fails the
     * require.
     */
    @JvmStatic
    fun parseMethod(name: String): Int = (METHODS.indexOf(name) + 1).also { require(it > 0) { "Unknown method $name" } }

    @JvmStatic
    fun userInfoOf(uri: Uri): String? = uri.userInfo

    // The methods that a Public header lists; none when it is absent.
    @JvmStatic
    fun parsePublicHeader(s: String?): List<Int> =
        s?.split(',')?.filter { it.isNotBlank() }?.map { parseMethod(it.trim()) } ?: emptyList()

    // "id;timeout=seconds"; the timeout is 60 s by default.
    @JvmStatic
    fun parseSessionHeader(s: String): SessionHeader {
        val m = SESSION.matcher(s.trim())
        if (!m.matches()) throw ContentParseException.create("Malformed Session header: $s", null)
        // "abc;timeout=30" gives id abc and 30000 ms, and "abc" alone gives the 60000 ms default.
        return SessionHeader(m.group(1)!!, m.group(2)?.let { it.toLong() * 1000 } ?: 60000L)
    }

    // A Basic (scheme 1) or Digest (scheme 2) challenge of WWW-Authenticate.
    @JvmStatic
    fun parseAuthHeader(s: String): AuthInfo {
        val m = CHALLENGE.matcher(s.trim())
        if (!m.matches()) throw ContentParseException.create("Unsupported WWW-Authenticate header: $s", null)
        val params = HashMap<String, String>()
        val p = PARAM.matcher(m.group(2)!!)
        // Parameter names are lowercased, so Realm and realm share a key, and a later duplicate
        // overwrites the earlier one.
        while (p.find()) params[p.group(1)!!.lowercase(Locale.US)] = p.group(2) ?: p.group(3)!!
        val digest = m.group(1).equals("Digest", true)
        val realm = params["realm"]
        val nonce = params["nonce"]
        // Basic needs only a realm, Digest also needs a nonce, and opaque is optional for both.
        if (realm == null || digest && nonce == null) throw ContentParseException.create("Incomplete challenge: $s", null)
        return AuthInfo(if (digest) 2 else 1, realm, nonce ?: "", params["opaque"])
    }

    // A control or RTP-Info URL: absolute, "*" for base itself, or relative to base.
    @JvmStatic
    fun resolve(base: Uri, ref: String): Uri = when {
        ref == "*" -> base
        ref.contains("://") -> Uri.parse(ref)
        else -> base.buildUpon().appendEncodedPath(ref).build()
    }

    class SessionHeader(@JvmField val id: String, @JvmField val timeoutMs: Long)

    class AuthInfo(@JvmField val scheme: Int, @JvmField val realm: String, @JvmField val nonce: String, @JvmField val opaque: String?) {
        // The Authorization value for "user:password" credentials (RFC 2617 without qop).
        fun header(credentials: String, method: Int, uri: Uri): String {
            // Basic sends the whole "user:password" in Base64.
            if (scheme == 1) return "Basic " + Base64.getEncoder().encodeToString(credentials.toByteArray())
            // The user ends at the first colon; the password is the rest, or empty when there is
            // no colon.
            val user = credentials.substringBefore(':')
            val ha1 = md5(user + ":" + realm + ":" + credentials.substringAfter(':', ""))
            // response = MD5(HA1:nonce:MD5(method:uri)), with HA1 = MD5(user:realm:password) and
            // the method's name taken from its number.
            val response = md5(ha1 + ":" + nonce + ":" + md5(methodName(method) + ":" + uri))
            return "Digest username=\"$user\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\"" +
                (if (opaque == null) "" else ", opaque=\"$opaque\"")
        }

        private fun md5(s: String) = Digests.hash("MD5", s.toByteArray())
    }
}

// The headers of a message. Names are case-insensitive: each is kept under its normalized form.
class HeaderBlock(builder: HeaderBuilder) {
    @JvmField
    val values = Values(builder.map.mapValuesTo(LinkedHashMap()) { FixedList.copyOf(it.value) })

    /**
     * Returns the first value, or null when the header is absent; get("cseq") and get("CSeq") both
     * look under "CSeq".
     */
    fun get(name: String): String? = values.get(normalize(name)).firstOrNull()

    class Values(@JvmField val map: Map<String, FixedList<String>>) {
        fun get(key: String): FixedList<String> = map[key] ?: NONE
    }

    companion object {
        private val NONE = FixedList.copyOf(emptyList<String>())
        private val NAMES = listOf(
            "Accept", "Authorization", "Content-Base", "Content-Length", "Content-Type", "CSeq", "Location", "Public",
            "Range", "RTP-Info", "Session", "Transport", "User-Agent", "WWW-Authenticate"
        )

        // The usual spelling of a known name, else the name in lower case.
        @JvmStatic
        fun normalize(name: String): String = NAMES.firstOrNull { it.equals(name, true) } ?: name.lowercase(Locale.US)
    }
}

// A Range header in normal play time; start is in milliseconds.
class RangeHeader(@JvmField val start: Long) {
    companion object {
        @JvmField
        val DEFAULT = RangeHeader(0)
        private const val TIME = "((?:\\d+:){0,2}\\d+(?:\\.\\d*)?)"
        /**
         * Group 2 is the start time, null for "now"; the end time and any ";" parameters are
         * matched but not kept.
         */
        private val NPT = Pattern.compile("npt=(now|$TIME)-$TIME?(?:;.*)?")

        // Times are seconds or h:m:s; "now" counts as 0.
        @JvmStatic
        fun parse(s: String): RangeHeader {
            val m = NPT.matcher(s.trim())
            if (!m.matches()) throw ContentParseException.create("Malformed Range header: $s", null)
            val start = m.group(2) ?: return DEFAULT
            // Each colon part multiplies the sum so far by 60: "1:02:03.5" is ((1·60)+2)·60+3.5 =
            // 3723.5 s, so 3723500 ms.
            return RangeHeader((start.split(':').fold(0.0) { a, part -> a * 60 + part.toDouble() } * 1000).roundToLong())
        }
    }
}

object RtpInfos {
    // Comma-separated entries of url (resolved against base), seq and rtptime; -1 for an absent number.
    @JvmStatic
    fun parse(base: Uri, header: String): ArrayFixedList {
        val entries = ArrayList<Entry>()
        for (entry in header.split(',')) {
            var uri: Uri? = null
            val numbers = longArrayOf(-1, -1)
            // Fields are ";"-separated key=value pairs; unknown keys are ignored, and a field
            // without "=" gets an empty value.
            for (field in entry.split(';')) {
                val value = field.substringAfter('=', "").trim()
                when (field.substringBefore('=').trim()) {
                    "url" -> uri = RtspText.resolve(base, value)
                    "seq" -> numbers[0] = number(value, header)
                    "rtptime" -> numbers[1] = number(value, header)
                }
            }
            entries.add(Entry(uri ?: throw ContentParseException.create("RTP-Info without url: $header", null), numbers[0], numbers[1]))
        }
        return ArrayFixedList(entries)
    }

    private fun number(s: String, header: String) =
        s.toLongOrNull() ?: throw ContentParseException.create("Malformed RTP-Info: $header", null)

    class Entry(@JvmField val uri: Uri, @JvmField val sequence: Long, @JvmField val rtpTime: Long)
}

// A session description (SDP): its media, each with its attributes.
class SdpDocument private constructor() {
    @JvmField
    val media = ArrayList<Media>()

    // description is the value of its m= line.
    class Media(@JvmField val description: String) {
        @JvmField
        val attributes = HashMap<String, String>()
    }

    companion object {
        private val LINE = Pattern.compile("([a-z])=(.*)")

        @JvmStatic
        fun parse(body: String): SdpDocument {
            if (!body.startsWith("v=")) throw ContentParseException.create("SDP does not start with v=", null)
            val sdp = SdpDocument()
            // Splitting on LF and trimming CR accepts both CRLF and LF line ends, and empty lines
            // are skipped.
            for (line in body.split('\n').map { it.trimEnd('\r') }.filter { it.isNotEmpty() }) {
                val m = LINE.matcher(line)
                if (!m.matches()) throw ContentParseException.create("Malformed SDP line: $line", null)
                val value = m.group(2)!!
                // Only m= and a= lines are kept, and an a= line before the first m= belongs to no
                // medium and is dropped. "control:track1" stores control as track1, a flag such as
                // "recvonly" gets an empty value, and a repeated name overwrites the earlier one.
                when (m.group(1)) {
                    "m" -> sdp.media.add(Media(value))
                    "a" -> sdp.media.lastOrNull()?.attributes?.put(value.substringBefore(':'), value.substringAfter(':', ""))
                }
            }
            return sdp
        }
    }
}
