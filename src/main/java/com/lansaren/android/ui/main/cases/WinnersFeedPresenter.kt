/*
 * Loads the cases screen's data and passes it to the view: the first page of cases zipped with the
 * winners feed, then further case pages on their own. Each request runs on the IO scheduler,
 * delivers on the main thread and is kept in one CompositeDisposable, so refresh() cancels any
 * still in flight.
 */
package com.lansaren.android.ui.main.cases

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.response.EntryListResponse as WinnersFeedResponse
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.model.pagination.Pagination
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class WinnersFeedPresenter(val view: CasesContract.CasesView,
                           private val repository: CaseRepository) : CasesContract.CasesPresenter {

    /**
     * Zip needs a BiFunction; this one only repacks the cases with their pagination and the feed
     * reply into one Triple, so the subscriber can destructure all three.
     */
    private object FeedCombiner : BiFunction<Pair<ArrayList<Any>, Pagination>, WinnersFeedResponse, Triple<ArrayList<Any>, Pagination, WinnersFeedResponse>> {
        override fun apply(pair: Pair<ArrayList<Any>, Pagination>, feedResponse: WinnersFeedResponse): Triple<ArrayList<Any>, Pagination, WinnersFeedResponse> {
            val (chests, pagination) = pair

            return Triple(chests, pagination, feedResponse)
        }
    }

    private val disposables = CompositeDisposable()

    override fun getChestsAndWinnersFeed(showProcessDialog: Boolean) {
        if (showProcessDialog) view.showLoading()

        // Zip waits for both requests; if either fails, only the error handler runs.
        Single
            .zip(repository.loadCases(0), repository.loadWinners(), FeedCombiner)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                view.hideLoading()
                view.hideRefresh()
            }
            .subscribe({ (chests, pagination, feeds) ->
                val resultList = arrayListOf<Any>()

                // The feed goes in first so it becomes the top row above the cases; with no
                // entries no feed row appears.
                if (feeds.entries.isNotEmpty()) resultList.add(feeds)

                resultList.addAll(chests)

                view.showFinalList(resultList, pagination)
            }, { throwable ->
                view.showError(ErrorMapper.toErrorObject(throwable))
            })
            .addTo(disposables)
    }

    override fun loadNextPage(page: Int, showProcessDialog: Boolean) {
        if (showProcessDialog) view.showLoading()

        repository.loadCases(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                view.hideLoading()
                view.hideRefresh()
            }
            .subscribe({
                view.showCases(it.first, it.second)
            }, { throwable -> view.showError(ErrorMapper.toErrorObject(throwable)) })
            .addTo(disposables)
    }

    override fun refresh() {
        // clear() disposes current subscriptions but leaves the container usable for later loads.
        disposables.clear()
    }
}
