/*
 * Lets the payment page view ask a presenter for the current point count.
 */
package com.lansaren.android.ui.main.payment_page.activity

interface PaymentPageContract {

    interface View

    interface Presenter {
        fun getPoints() : Int
    }
}
