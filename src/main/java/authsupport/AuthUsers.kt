package authsupport

import appcore.AppHandle
import args.AuthRequestArgs
import com.google.firebase.auth.FirebaseAuth

object AuthUsers {
    // The signed-in user of the auth instance of the args' app, or null.
    fun currentUser(args: AuthRequestArgs) = FirebaseAuth.getInstance(AppHandle.getByName(args.appName)).currentUser
}
