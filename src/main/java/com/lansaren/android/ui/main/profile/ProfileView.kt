/*
 * Declares the profile screen's two contracts: ProfileEditor holds the actions a view requests,
 * and ProfileListener holds the results reported back to it.
 */
package com.lansaren.android.ui.main.profile

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.model.user.User

interface ProfileView {

    /**
     * A refreshable editor that loads the profile, logs out and changes the avatar.
     */
    interface ProfileEditor : Refreshable {
        fun loadProfile()
        fun logout()
        fun changeAvatar(avatarUrl: String)
    }

    /**
     * Gets loading, progress, avatar, error and sign-out outcomes, including refresh completion
     * through stopRefreshing.
     */
    interface ProfileListener {
        fun stopRefreshing()
        fun hideLoading()
        fun onUserLoaded(user: User)
        fun showProgress()
        fun onAvatarChanged(avatarUrl: String)
        fun onApiError(error: ErrorObject)
        fun onSignOut()
    }
}
