/*
 * Runs social sign-in through Facebook, VK or Steam for a host activity and passes tokens, Steam
 * IDs, errors and cancellations to the SocialAuthListener. Each login method records the provider
 * it started in loginProvider. onActivityResult then uses that value to send the result to VK's
 * SDK, to the Facebook callback manager or to the Steam result parser. The Facebook callback is
 * registered with LoginManager once, at construction. No flow reaches the listener unless the
 * host's activity results are passed to onActivityResult.
 */
package com.lansaren.android.auth

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKError
import com.lansaren.android.ActivityResultCallback
import com.lansaren.android.ui.auth.AuthCallbacks
import org.jetbrains.anko.startActivityForResult

class SocialLoginHelper(private val activity: AppCompatActivity,
                        val callback: AuthCallbacks.SocialAuthListener,
                        private val view: AuthCallbacks.AuthView) : ActivityResultCallback() {

    /**
     * Set by the most recent login call and never cleared, so every later activity result is
     * routed as if it came from that provider.
     */
    private var loginProvider: LoginProvider? = null
    /**
     * Request code for SteamLoginActivity; results are routed by loginProvider, so this value is
     * not checked when the result comes back.
     */
    private val steamRequestCode = 666
    private val callbackManager = CallbackManager.Factory.create()
    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            // Only the raw access token string goes to the listener; the rest of the LoginResult
            // is dropped.
            callback.onTokenReceived(result.accessToken.token)
        }

        override fun onError(e: FacebookException?) {
            callback.onFacebookError(e?.message)
        }

        override fun onCancel() {
            callback.onCancelled()
        }
    }
    private val vkCallback = object : VKCallback<VKAccessToken> {
        override fun onResult(result: VKAccessToken) {
            callback.onVkLoginResult(result)
        }

        override fun onError(error: VKError) {
            callback.onVkError(error.errorMessage)
        }
    }

    init {
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
    }

    fun loginWithFacebook() {
        // Drops any current Facebook session so each call starts a fresh login.
        LoginManager.getInstance().logOut()
        loginProvider = LoginProvider.FB
        LoginManager.getInstance().logInWithReadPermissions(activity, facebookPermissions())
    }

    fun loginWithVk() {
        loginProvider = LoginProvider.VK
        // Requests only the "email" scope from VK.
        VKSdk.login(activity, "email")
    }

    fun loginWithSteam() {
        loginProvider = LoginProvider.STEAM
        activity.startActivityForResult<SteamLoginActivity>(steamRequestCode)
    }

    private fun facebookPermissions() = listOf("public_profile", "email")


    /**
     * Any result code other than RESULT_CANCELED counts as success. A null intent or a missing
     * "steamId" extra ends silently, and the listener is not told.
     */
    private fun handleSteamResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_CANCELED -> return
            else -> if (data != null) {
                val steamId = data.getStringExtra("steamId")
                if (steamId != null) {
                    callback.onSteamIdReceived(steamId)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (loginProvider) {
            LoginProvider.VK -> VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback)
            LoginProvider.FB -> callbackManager.onActivityResult(requestCode, resultCode, data)
            LoginProvider.STEAM -> handleSteamResult(resultCode, data)
            // With no login started, the result is left to the base class.
            null -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    enum class LoginProvider {
        FB, VK, STEAM
    }
}
