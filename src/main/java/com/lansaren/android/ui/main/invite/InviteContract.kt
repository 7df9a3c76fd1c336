/*
 * Declares the invite screen's contract, in which the presenter delivers loaded invited users or
 * an error to the view.
 */
package com.lansaren.android.ui.main.invite

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.model.user.PagerState

interface InviteContract {

    interface View {
        fun showError(errorObject: ErrorObject)
        fun showInvitedUsers(invitedUsersList: ArrayList<PagerState>)
    }

    interface Presenter : Refreshable {
        fun start()
    }
}
