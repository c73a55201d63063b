package args

// Picks the auth instance of the app named appName.
class AuthRequestArgs(@JvmField val appName: String)
