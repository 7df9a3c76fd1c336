/*
 * Runs the payment requests for the page's view: each call subscribes on the io scheduler,
 * delivers on the main thread, and hides loading through doOnTerminate whether it succeeds or
 * fails. Errors pass through ErrorMapper before reaching the view, and every subscription joins
 * one CompositeDisposable that refresh clears. Point totals are read from and written to
 * UserRepository.
 */
package com.lansaren.android.ui.main.payment_page

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.repository.PurchaseRepository
import com.lansaren.android.data.repository.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PaymentPresenter(val view: PaymentPageContract.View, private val paymentRepository: PurchaseRepository,
                       private val userRepository: UserRepository
) : PaymentPageContract.Presenter {

    override fun loadPaymentMethods(showProgress: Boolean) {
        // showProgress only controls the progress dialog; the request always runs.
        if (showProgress) view.showLoading()
        disposables.add(paymentRepository.loadPurchaseMethods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    view.hideLoading()
                }.subscribe({
                    view.showItems(it)
                }, {
                    view.showError(ErrorMapper.toErrorObject(it))
                }))
    }

    override fun verifyPurchase(sku: String, receipt: String) {
        // Always shows the dialog, unlike loadPaymentMethods; each purchase in a batch starts its
        // own request.
        view.showLoading()
        disposables.add(paymentRepository.purchaseProduct(sku, receipt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    view.hideLoading()
                }.subscribe({
                    view.showPurchaseVerified(it)
                }, {
                    view.showPurchaseError(ErrorMapper.toErrorObject(it))
                }))
    }

    override fun addPointsForWatchedAd() {
        view.showLoading()
        disposables.add(paymentRepository.addPointsForWatchedAds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    view.hideLoading()
                }.subscribe({
                    // The returned amount goes to the view, which adds it to the stored total.
                    view.showPoints(it)
                }, {
                    view.showError(ErrorMapper.toErrorObject(it))
                })
        )
    }

    override fun addPoints(points: Int) {
        // Adds to the stored points: 100 stored plus 25 saves 125.
        val total = getPoints() + points
        userRepository.savePoints(total)
    }

    override fun getPoints(): Int {
        return userRepository.getPoints()
    }

    override fun refresh() {
        // clear rather than dispose, so the same container keeps accepting new subscriptions after
        // the fragment stops and loads again.
        disposables.clear()
    }

    private val disposables = CompositeDisposable()
}
