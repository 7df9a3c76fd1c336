/*
 * Defines the two sides of the history screen: the view that the presenter drives with rewards,
 * errors, loading, placeholder and refresh states, and the presenter that the view asks for pages
 * and can refresh.
 */
package com.lansaren.android.ui.main.history

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.pagination.Pagination

interface HistoryContract {
    interface HistoryView {
        fun showRewards(rewardItems: ArrayList<DateDisplayable>, pagination: Pagination)
        fun showError(errorObject: ErrorObject)
        fun showLoading()
        fun hideLoading()
        fun showPlaceholder()
        fun hidePlaceholder()
        fun stopRefreshing()
    }

    interface HistoryPresenter : Refreshable {
        fun loadPage(page: Int, showLoading: Boolean)
    }
}
