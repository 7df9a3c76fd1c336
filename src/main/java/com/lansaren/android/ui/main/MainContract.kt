/*
 * Defines the main screen's view and presenter pair. The view receives errors, point events, the
 * loaded user and the update prompt, while the presenter exposes points, level and session count
 * and performs reloads, daily claims and the rating check.
 */
package com.lansaren.android.ui.main

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.model.user.Level
import com.lansaren.android.model.user.User

interface MainContract {

    interface View {
        fun showError(errorObject: ErrorObject)
        fun logError(errorObject: ErrorObject)
        fun onPointsCollected(points: Int)
        fun onPointsClaimed(points: Int)
        fun onDailyPointsReceived(points: Int)
        fun onUserLoaded(user: User)
        fun showUpdateAppDialog()
    }

    interface Presenter : Refreshable {
        val points: Int
        val level: Level?
        val sessionCount: Int
        fun reloadPoints()
        fun claimDailyPoints()
        fun canAskToRate(): Boolean
        fun start(): Any?
        fun onResume()
    }
}
