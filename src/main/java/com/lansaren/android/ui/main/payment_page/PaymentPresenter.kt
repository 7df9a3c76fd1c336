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

    override fun setLoading(forceUpdate: Boolean) {
        // forceUpdate only controls the progress dialog; the request always runs.
        if (forceUpdate) view.showLoading()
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

    /**
     * Sends the sku and receipt to buyProduct.
     */
    override fun setLoginData(sku: String, receipt: String) {
        view.showLoading()
        disposables.add(paymentRepository.purchaseProduct(sku, receipt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    view.hideLoading()
                }.subscribe({
                    view.showUserUpdate(it)
                }, {
                    view.showResult(ErrorMapper.toErrorObject(it))
                }))
    }

    override fun reload() {
        view.showLoading()
        disposables.add(paymentRepository.addPointsForWatchedAds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    view.hideLoading()
                }.subscribe({
                    view.showPoints(it)
                }, {
                    view.showError(ErrorMapper.toErrorObject(it))
                })
        )
    }

    override fun setSelectedTab(points: Int) {
        // Adds to the stored points: 100 stored plus 25 saves 125.
        val points = getCurrentTab() + points
        userRepository.savePoints(points)
    }

    override fun getCurrentTab(): Int {
        return userRepository.getPoints()
    }

    override fun refresh() {
        // clear() disposes running requests but, unlike dispose(), lets later calls add new ones.
        disposables.clear()
    }

    /**
     * Initialized at construction, before any method can run.
     */
    private val disposables = CompositeDisposable()
}
