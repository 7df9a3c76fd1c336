/*
 * Pairs the presenter calls a cases screen makes with the view callbacks the presenter answers
 * through; the fragment implements CasesView and forwards both showCases and showFinalList to its
 * adapter.
 */
package com.lansaren.android.ui.main.cases

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.model.pagination.Pagination

interface CasesContract {

    interface CasesPresenter : Refreshable {

        /**
         * The fragment passes showProcessDialog = true for every page loaded by scrolling.
         */
        fun loadNextPage(nextPage: Int, showProcessDialog: Boolean)

        /**
         * The fragment passes true for the first load and the default false for pull-to-refresh.
         */
        fun getChestsAndWinnersFeed(showProcessDialog: Boolean = false)

    }

    interface CasesView {

        fun showError(errorObject: ErrorObject)

        fun showCases(chests: ArrayList<Any>, pagination: Pagination)

        fun showFinalList(finalList: ArrayList<Any>, pagination: Pagination)

        fun showLoading()

        fun hideLoading()

        fun hideRefresh()

    }

}
