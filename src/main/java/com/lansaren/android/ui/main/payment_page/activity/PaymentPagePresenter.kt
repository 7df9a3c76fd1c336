package com.lansaren.android.ui.main.payment_page.activity

import com.lansaren.android.data.repository.UserRepository

class PaymentPagePresenter(private val view: PaymentPageContract.View,
                           private val repository: UserRepository) : PaymentPageContract.Presenter {

    /**
     * Points are the stored points, read again on every call.
     */
    override fun getPoints(): Int {
        return repository.getPoints()
    }

}
