/*
 * Sends a promo code for redemption and loads the user's codes, each on the io scheduler with
 * results on the main thread. Both calls show the view's loading before subscribing and hide it in
 * doFinally. They pass failures through ErrorMapper to showError and add their subscription to one
 * CompositeDisposable that refresh clears.
 */
package com.lansaren.android.ui.main.profile.enter_code

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.response.CountResponse
import com.lansaren.android.data.api.response.ItemListResponse
import com.lansaren.android.data.repository.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class EnterCodePresenterImpl(val view: EnterCodeContract.EnterCodeView,
                             private val repository: UserRepository) : EnterCodeContract.EnterCodePresenter {
    private val disposables = CompositeDisposable()

    fun sendCode(code: String) {
        view.showLoading()
        disposables.add(repository.redeemCode(code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideLoading()
                }
                .subscribe(
                        Consumer<CountResponse> { response -> view.showPoints(response.count) }, Consumer<Throwable> { throwable -> (view.showError(ErrorMapper.toErrorObject(throwable))) }))
    }

    fun loadUserCodes() {
        view.showLoading()
        disposables.add(repository.loadUserCodes().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideLoading()
                }
                .subscribe(
                        Consumer<ItemListResponse> { userCodesResponse ->
                            view.showPromoCodes(userCodesResponse.items)
                        }, Consumer<Throwable> { throwable -> (view.showError(ErrorMapper.toErrorObject(throwable))) }))
    }

    override fun refresh() {
        // Pending requests are disposed. doFinally still runs on disposal, so loading is hidden.
        disposables.clear()
    }
}
