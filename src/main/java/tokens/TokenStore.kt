package tokens

// The access token of the signed-in user, which the app sets.
object TokenStore {
    @JvmField
    @Volatile
    var token: String? = null

    @JvmStatic
    fun current(): String? = token
}
