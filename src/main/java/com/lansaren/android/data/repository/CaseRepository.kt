/*
 * Fronts the case endpoints of the provider's api. Page loads go through mapper singletons that
 * turn each reply into an (items, pagination) pair, while case details, case opening and the
 * winners feed return the api's Single unchanged.
 */
package com.lansaren.android.data.repository

import android.app.Activity
import android.content.Context
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.pagination.Pagination
import com.lansaren.android.util.ViewUtils
import io.reactivex.Single

class CaseRepository(context: Context) {

    /**
     * The context must be an Activity, or this cast throws when the repository is constructed.
     */
    private val api = ViewUtils.getProvider(context as Activity).api

    fun loadCases(page: Int): Single<Pair<ArrayList<Any>, Pagination>> {
        return api.fetchCases(page).map(ObjectPageMapper)
    }

    fun loadHistory(page: Int): Single<Pair<ArrayList<DateDisplayable>, Pagination>> {
        return api.fetchHistory(page).map(ItemPageMapper)
    }

    fun loadCaseDetails(id: Int): Single<com.lansaren.android.data.api.response.CaseListResponse> {
        return api.fetchCaseDetails(id)
    }

    fun openCase(id: Int): Single<com.lansaren.android.data.api.response.CaseOpenResponse> {
        return api.openCase(id)
    }

    fun loadWinners(): Single<com.lansaren.android.data.api.response.EntryListResponse> {
        return api.fetchWinnersFeed()
    }
}
