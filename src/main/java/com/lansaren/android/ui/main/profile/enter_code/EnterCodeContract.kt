/*
 * Pairs the enter-code presenter with the view it drives.
 */
package com.lansaren.android.ui.main.profile.enter_code

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.model.profile.ProfileSettings
import java.util.ArrayList

interface EnterCodeContract {
    /**
     * Adds nothing to Refreshable. EnterCodePresenterImpl implements its refresh to cancel pending
     * requests.
     */
    interface EnterCodePresenter : Refreshable

    interface EnterCodeView {
        fun showLoading()
        fun hideLoading()
        fun showPoints(points: Int)
        fun showError(errorObject: ErrorObject)
        fun showPromoCodes(promoCodes: ArrayList<ProfileSettings>)
    }
}
