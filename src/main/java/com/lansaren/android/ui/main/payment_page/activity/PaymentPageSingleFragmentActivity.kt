/*
 * Puts a payment page fragment into main_container and writes the stored points into the toolbar
 * label once, at creation, so the label does not follow later changes while the activity stays
 * open.
 */
package com.lansaren.android.ui.main.payment_page.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.pubgskins.android.R
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.ui.main.payment_page.PaymentPageFragment

/**
 * Hosts PaymentPageFragment in main_container and shows the stored points.
 */
class PaymentPageSingleFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_page_single)
        // replace also runs when the activity is recreated, when the fragment manager has already
        // restored a fragment, so a fresh instance takes the restored one's place.
        supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, PaymentPageFragment(), "PaymentPageFragment")
                .commit()
        (findViewById(R.id.main_toolbar_tv_points) as TextView).text = "${UserRepository(this).getPoints()}"

    }
}
