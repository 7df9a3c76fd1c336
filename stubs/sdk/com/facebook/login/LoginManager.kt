// Stand-in for the Facebook Login SDK (not served here): LoginManager opens the login page (FacebookActivity)
// for a result, and the result that reaches CallbackManager.onActivityResult goes to the registered callback.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException

/**
 * Opens the login page under the SDK's login request code and turns its result into cancel,
 * success that makes the token current, or error; this LoginResult lacks the SDK's
 * recentlyDeniedPermissions.
 */
class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String>)

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).registerCallback(LOGIN_REQUEST_CODE) { resultCode, data ->
            onLoginResult(resultCode, data, callback)
        }
    }

    fun logOut() {
        AccessToken.currentAccessToken = null
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        activity.startActivityForResult(Intent(activity, FacebookActivity::class.java)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, ArrayList(permissions)), LOGIN_REQUEST_CODE)
    }

    private fun onLoginResult(resultCode: Int, data: Intent?, callback: FacebookCallback<LoginResult>): Boolean {
        val token = data?.getStringExtra(FacebookActivity.EXTRA_TOKEN)
        when {
            resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
            token != null -> {
                val permissions = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS).orEmpty().toSet()
                val accessToken = AccessToken(token, permissions)
                AccessToken.currentAccessToken = accessToken
                callback.onSuccess(LoginResult(accessToken, permissions))
            }
            else -> callback.onError(FacebookException(data?.getStringExtra(FacebookActivity.EXTRA_ERROR)))
        }
        return true
    }

    companion object {
        /** The request code of the real SDK's login (CallbackManagerImpl.RequestCodeOffset.Login). */
        const val LOGIN_REQUEST_CODE = 64206

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
