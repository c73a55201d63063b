package convert

import authresult.TokenResult

// Auth results as Dart reads them.
object Converters {
    fun tokenResult(r: TokenResult) = mapOf("token" to r.token)
}
