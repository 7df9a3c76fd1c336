package com.lansaren.android.ui.main.profile

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.model.user.User

/**
 * Groups the profile screen's view contracts.
 */
interface ProfileView {

    /**
     * A refreshable editor that also shows progress and error messages.
     */
    interface ProfileEditor : Refreshable {
        fun showProgress()
        fun hideProgress()
        fun showError(message: String)
    }

    interface ProfileListener {
        fun showLoading()
        fun hideLoading()
        fun onUserLoaded(user: User)
        fun onRetry()
        fun onMessage(message: String)
        fun onApiError(error: ErrorObject)
        fun onSignOut()
    }
}
