/*
 * Submits a trade URL through UserRepository.updateTradeUrl. The work runs on the io scheduler and
 * results arrive on the main thread. Loading is shown before subscribing; doFinally then hides
 * loading and the keyboard, and the view gets onTradeUrlSaved or an ErrorObject from ErrorMapper.
 * Each subscription joins a CompositeDisposable that refresh clears.
 */
package com.lansaren.android.ui.main.profile.tradeUrl

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.repository.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class TradeUrlPresenter(val view: TradeUrlContract.View2, private val repository: UserRepository) : TradeUrlContract.Presenter {

    private val disposables = CompositeDisposable()

    override fun submitTradeUrl(tradeUrl: String) {
        view.showLoading()
        val disposable = repository.updateTradeUrl(tradeUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideLoading()
                    view.hideKeyboard()
                }
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        view.onTradeUrlSaved()
                    }

                    override fun onError(e: Throwable) {
                        view.showError(ErrorMapper.toErrorObject(e))
                    }
                })

        disposables += disposable
    }

    override fun refresh() {
        // clear disposes the current subscriptions but keeps the container usable, so later
        // submitTradeUrl calls still get tracked.
        disposables.clear()
    }
}
