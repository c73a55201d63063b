package login

import android.os.Bundle
import sdkerrors.SdkException
import sdkerrors.ServiceException

// One attempt to log in.
class LoginRequest

private fun accessToken(values: Bundle) = values.getString("access_token") ?: throw SdkException("No access token in the login result")

// Ends the logins of the web dialog: prepare checks the dialog's values, complete keeps the token or the error.
class WebLoginHandler {
    @JvmField
    var token: String? = null
    @JvmField
    var error: SdkException? = null

    fun prepare(request: LoginRequest, values: Bundle) {
        accessToken(values)
    }

    fun complete(request: LoginRequest, values: Bundle?, error: SdkException?) {
        token = values?.let(::accessToken)
        this.error = error
    }
}

// Ends the logins of the native app: prepare checks its extras, where an error_code is the server's error.
class NativeLoginHandler {
    @JvmField
    var token: String? = null
    // The error type, description and code of a failed login.
    @JvmField
    var failure: List<String?>? = null

    fun prepare(request: LoginRequest, extras: Bundle) {
        val code = extras.getInt("error_code")
        if (code != 0) {
            throw ServiceException(ServiceException.ServiceError(extras.getString("error_type"), extras.getString("error_message"), code))
        }
        accessToken(extras)
    }

    fun handleSuccess(request: LoginRequest, extras: Bundle) {
        token = accessToken(extras)
    }

    fun handleFailure(request: LoginRequest, errorType: String?, description: String?, code: String?) {
        failure = listOf(errorType, description, code)
    }
}
