package crypto

import java.security.MessageDigest

object Digests {
    // The digest in lower-case hex, or null when the algorithm is not available.
    @JvmStatic
    fun hash(algorithm: String, data: ByteArray): String? = try {
        MessageDigest.getInstance(algorithm).digest(data).joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        null
    }
}
