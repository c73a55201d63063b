package authresult

// A user's ID token.
class TokenResult(@JvmField val token: String)
