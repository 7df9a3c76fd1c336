/*
 * Declares the sign-in callback contracts: SocialAuthListener receives provider results and
 * errors, AuthSession only inherits Refreshable, and AuthView is what a presenter drives to show
 * progress, errors or code entry.
 */
package com.lansaren.android.ui.auth

import com.vk.sdk.VKAccessToken
import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject

interface AuthCallbacks {

    interface SocialAuthListener {
        fun onVkLoginResult(vkLoginResult: VKAccessToken)
        fun onTokenReceived(token: String)
        fun onFacebookError(message: String?)
        fun onVkError(message: String?)
        fun onSteamIdReceived(steamId: String)
        fun onCancelled()
    }

    interface AuthSession : Refreshable

    interface AuthView {
        fun showError(errorObject: ErrorObject)
        fun showProgress()
        fun hideProgress()
        fun openEnterCode()
    }

}
