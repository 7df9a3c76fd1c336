/*
 * Shows one payment section, passed in the launching intent, as a list of its items, with the
 * section title in the toolbar and the stored points beside it. onCreate reads the section, builds
 * the loader, navigator, adapter and presenter, then binds the list, fills it and shows the
 * points. initDependencies must run before setupList and showSection because both read the adapter
 * field, and the safe calls on the nullable fields would otherwise skip without error. The back
 * button closes the activity.
 */
package com.lansaren.android.ui.main.payment_page.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import com.pubgskins.android.R
import com.lansaren.android.decoration.ListSpacingDecoration
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.PaymentSection
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.main.payment_page.PaymentNavigator
import com.lansaren.android.ui.main.payment_page.adapter.PaymentItemsAdapter
import kotlinx.android.synthetic.main.activity_payment_page.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import java.util.ArrayList

class PaymentPageActivity : AppCompatActivity(), PaymentPageContract.View {
    private var presenter: PaymentPageContract.Presenter? = null
    private var adapter: PaymentItemsAdapter? = null
    private var navigator: PaymentNavigator? = null
    private var loader: ProcessProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_page)

        // getParcelableExtra returns null if the "section" extra is absent, and the getTitle()
        // call below then throws, so every launch must supply it.
        val section = intent.getParcelableExtra<PaymentSection>("section")
        initDependencies()
        payment_page_tv_toolbar.text = section.getTitle()
        payment_page_iv_back.onClick { finish() }

        setupList()
        showSection(section)
        updatePoints()
    }

    private fun initDependencies() {
        loader = ProcessProgressDialog(this)
        navigator = PaymentNavigator(this, UserRepository(this))
        adapter = PaymentItemsAdapter(this, navigator)
        presenter = PaymentPagePresenter(this, UserRepository(this))
    }

    private fun updatePoints() {
        // If presenter were still null, the string template would display the text "null" rather
        // than a number.
        payment_page_tv_points.text = "${presenter?.getPoints()}"
    }

    private fun showSection(section: PaymentSection) {
        val items = ArrayList<PaymentItem>().apply { this.addAll(section.getItems()) }

        adapter?.setSections(items)
    }

    private fun setupList() {
        payment_page_rv.adapter = adapter
        payment_page_rv.setHasFixedSize(true)
        payment_page_rv.layoutManager = LinearLayoutManager(payment_page_rv.context)

        val padding = payment_page_rv.dimen(R.dimen.chest_list_items_padding)
        payment_page_rv.addItemDecoration(ListSpacingDecoration(padding, padding, true, padding))
    }
}
