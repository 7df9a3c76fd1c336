/*
 * Loads one page of history off the main thread and hands it to the view: the rows and the
 * pagination go to showRewards, and failures go through ErrorMapper to showError. Each load's
 * subscription is held in one shared CompositeDisposable. refresh() clears it, which disposes
 * every load still running.
 */
package com.lansaren.android.ui.main.history

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.pagination.Pagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class HistoryPresenter(val view: HistoryContract.HistoryView,
					   private val repository: CaseRepository
) : HistoryContract.HistoryPresenter {


	/**
	 * Holds every running load. clear() disposes them but keeps the container usable, so later
	 * loadPage calls can still add to it.
	 */
	private val disposables = CompositeDisposable()

	/**
	 * The loading indicator is shown only when showLoading is true, but doFinally stops the
	 * refresh spinner after both success and error.
	 */
	override fun loadPage(page: Int, showLoading: Boolean) {

		if(showLoading)
			view.showLoading()

		// Work runs on the IO scheduler and results are observed on the main thread, so every view
		// call below happens on the UI thread.
		disposables += repository.loadHistory(page)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSuccess {
					// Runs before onSuccess, so the placeholder is set before the rows reach the
					// view. An empty first list shows it.
					if (it.first.isEmpty()) view.showPlaceholder() else view.hidePlaceholder()
				}
				.doFinally {
					// doFinally also runs when the subscription is disposed, so a load cancelled
					// by refresh() still ends the spinner.
					if(showLoading) view.hideLoading()
					view.stopRefreshing()
				}
				.subscribeWith(object : DisposableSingleObserver<Pair<ArrayList<DateDisplayable>, Pagination>>() {
					override fun onSuccess(pair: Pair<ArrayList<DateDisplayable>, Pagination>) {
						view.showRewards(pair.first, pair.second)
					}

					override fun onError(throwable: Throwable) {
						view.showError(ErrorMapper.toErrorObject(throwable))
					}
				})
	}

	override fun refresh() {
		disposables.clear()
	}

}
