// Plain stand-in for the auth library's sign-in service: one instance per app, its signed-in user, and k, the
// task of that user's ID token (the token the user holds; forceRefresh changes nothing here).
package com.google.firebase.auth

import appcore.AppHandle
import authresult.TokenResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseAuth {
    @JvmField
    var currentUser: User? = null

    fun k(user: User, forceRefresh: Boolean): Task<TokenResult> {
        val source = TaskCompletionSource<TokenResult>()
        val token = user.token
        if (token == null) source.setException(IllegalStateException("The user is signed out")) else source.setResult(TokenResult(token))
        return source.task
    }

    class User(@JvmField val appName: String, @JvmField var token: String?)

    companion object {
        private val instances = HashMap<AppHandle, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: AppHandle) = synchronized(instances) { instances.getOrPut(app) { FirebaseAuth() } }
    }
}
