/*
 * Shows the payment methods list and ties together the presenter's server calls, the
 * BillingManager's store connection and ad results returned to the fragment. On start it connects
 * billing if it is disconnected; the setup outcome is kept in billingStatus and triggers a load.
 * showItems then either lists only the non-store methods or queries store prices for the
 * PurchaseItem skus through skuListener before listing them. Purchases that billing reports are
 * kept in purchases, sent one by one to the presenter for verification, and consumed once a
 * verification succeeds. Each point change is added to the stored total and broadcast locally
 * under the "points" action.
 */
package com.lansaren.android.ui.main.payment_page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.pubgskins.android.R
import com.lansaren.android.decoration.ListSpacingDecoration
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.api.response.BuyProductResponse
import com.lansaren.android.data.api.response.PaymentMethodsResponse
import com.lansaren.android.data.repository.PurchaseRepository
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.payment_page.purchase.PurchaseItem
import com.lansaren.android.ui.dialog.AdWatchedDialog
import com.lansaren.android.ui.dialog.CloseListener
import com.lansaren.android.ui.dialog.NotAvailableDialog
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.main.ActivityCallbacks
import com.lansaren.android.ui.main.payment_page.adapter.PaymentItemsAdapter
import com.lansaren.android.util.BillingManager
import com.lansaren.android.util.ErrorDialogHelper
import com.lansaren.android.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_payment_page.*
import org.jetbrains.anko.dimen
import timber.log.Timber

/**
 * Acts as the presenter's view and receives close clicks from AdWatchedDialog; title and
 * drawableRes are read from the arguments that newInstance sets.
 */
class PaymentPageFragment : Fragment(), CloseListener, ActivityCallbacks,
        PaymentPageContract.View {

    private var presenter: PaymentPageContract.Presenter? = null
    private var adapter: PaymentItemsAdapter? = null
    private var progressDialog: ProcessProgressDialog? = null
    private var navigator: PaymentNavigator? = null
    private var billingManager: BillingManager? = null
    /**
     * Purchases last reported by billing that are waiting for server verification;
     * showPurchaseVerified consumes and clears them.
     */
    private var purchases: MutableList<Purchase>? = null
    /**
     * Stored only when the response has purchase methods, so skuListener can write prices into it
     * after the asynchronous sku query.
     */
    private var paymentMethodsResponse: PaymentMethodsResponse? = null
    private var pointsListener: PointsListener? = null
    private var adWatchedDialog: AdWatchedDialog? = null
    private var errorDialogHelper: ErrorDialogHelper? = null
    /**
     * Starts as SETUP_FAILED, so showItems lists only other methods until billing reports a
     * successful setup; only the two setup events are ever assigned to it.
     */
    private var billingStatus = BillingManager.BillingEvent.SETUP_FAILED

    private val billingListener = object : BillingManager.BillingStatusListener {

        override fun onStatusUpdated(status: BillingManager.BillingEvent) {
            when (status) {
                BillingManager.BillingEvent.SETUP_SUCCEEDED,
                BillingManager.BillingEvent.SETUP_FAILED -> {
                    // Either setup outcome reloads the list with the progress dialog, and the
                    // recorded status decides in showItems whether store prices are queried.
                    billingStatus = status
                    presenter?.loadPaymentMethods(true)
                }
                BillingManager.BillingEvent.PURCHASED -> Timber.d("onStatusUpdated: PURCHASED")
                BillingManager.BillingEvent.PURCHASE_FAILED -> Timber.d("onStatusUpdated: PURCHASE FAILED")
            }
        }

        override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
            // Kept so showPurchaseVerified can consume these purchases once the server answers. Each
            // one sends its sku and originalJson to the presenter.
            this@PaymentPageFragment.purchases = purchases
            purchases?.forEach {
                presenter?.verifyPurchase(it.sku, it.originalJson)
            }
        }
    }

    private val skuListener = object : BillingManager.SkuDetailsListener {
        // The store returned no details, so only the non-store methods are listed and the
        // purchasable items are left out.
        override fun onNoSkuDetails() {
            paymentMethodsResponse?.otherMethods?.let { adapter?.setSections(it) }
        }

        override fun onSkuDetailsReceived(skuDetailsList: List<SkuDetails>) {
            billingManager?.queryPurchases()
            updatePrices(skuDetailsList)
        }

        // Fills in the store prices, then lists the purchasable items before the other methods
        private fun updatePrices(skuDetailsResponseList: List<SkuDetails>) {
            // Needs exactly one detail per purchase method, and entries that are not PurchaseItem
            // count too; on a mismatch the adapter is left as it was. Example: 3 purchase methods
            // with 3 details go on, while 3 methods with 2 details return here.
            if (skuDetailsResponseList.size != paymentMethodsResponse?.purchaseMethods?.size) return
            skuDetailsResponseList.forEach {
                val sku = it.sku
                val priceText = it.price
                paymentMethodsResponse?.purchaseMethods?.forEach {
                    // Matches by sku: a detail with sku A and price text P sets P as the price of
                    // the PurchaseItem whose sku is A.
                    if (it is PurchaseItem && it.sku == sku) {
                        val indexOf = paymentMethodsResponse?.purchaseMethods?.indexOf(it) ?: return
                        it.price = priceText
                        paymentMethodsResponse?.purchaseMethods?.set(indexOf, it)
                    }
                }
            }
            // Changes the stored response's otherMethods list in place by inserting at index 0;
            // the elvis return stops here if purchaseMethods is null.
            paymentMethodsResponse?.otherMethods?.addAll(0, paymentMethodsResponse?.purchaseMethods
                    ?: return)
            paymentMethodsResponse?.otherMethods?.let { adapter?.setSections(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_page, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null when the host activity does not implement PointsListener, and then
        // showPurchaseVerified skips the activity notification.
        pointsListener = activity as? PointsListener

        // Order matters: setupRecycler needs the adapter created here, and setLoading needs the
        // billing manager.
        initDependencies()
        setupRecycler()
        setLoading(true)

        // Pull-to-refresh reloads without the progress dialog; hideLoading stops the refresh
        // spinner when the request ends.
        payment_page_refresh_layout.setOnRefreshListener {
            presenter?.loadPaymentMethods(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches react only to the navigator's request code: a cancelled result shows the
        // not-available dialog, and an OK result asks the server for ad points, which then arrive
        // in showPoints.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == PaymentNavigator.requestCode)
            showNotAvailableDialog()
        if (resultCode == Activity.RESULT_OK && requestCode == PaymentNavigator.requestCode)
            presenter?.addPointsForWatchedAd()
    }

    override fun onStop() {
        super.onStop()
        // Clearing the presenter's subscriptions cancels pending requests, and their doOnTerminate
        // does not run on disposal, so loading is hidden here directly.
        presenter?.refresh()
        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager?.destroy()
    }


    /**
     * Reads the arguments set by newInstance; a fragment built any other way has no arguments to
     * read.
     */
    override val title: String get() = arguments.getString("title")

    override val drawableRes: Int get() = arguments.getInt("drawable")

    companion object FragmentFactory {
        @Suppress("SameParameterValue")
        fun newInstance(title: String, drawable: Int): PaymentPageFragment {
            return PaymentPageFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putInt("drawable", drawable)
                }
            }
        }
    }

    override fun showItems(paymentMethodsResponse: PaymentMethodsResponse) {
        // Example: after a failed setup only otherMethods are shown, even if purchaseMethods is
        // not empty.
        when (billingStatus) {
            BillingManager.BillingEvent.SETUP_SUCCEEDED -> showUserUpdateInternal(paymentMethodsResponse)
            BillingManager.BillingEvent.SETUP_FAILED -> adapter?.setSections(paymentMethodsResponse.otherMethods)
            else -> Unit
        }
    }

    override fun showPoints(points: Int) {
        updatePoints(points)
        // The points are saved and broadcast before this check either way; only the dialog depends
        // on ViewUtils.isAlive.
        if (ViewUtils.isAlive(this)) {
            adWatchedDialog?.let {
                it.setPoints(points)
                it.show(fragmentManager, "AdWatchedDialog")
            }
        }
    }

    /**
     * Closing the ad dialog reloads the list with the progress dialog, then shows the error dialog
     * helper.
     */
    override fun onCloseClick() {
        presenter?.loadPaymentMethods(true)
        errorDialogHelper?.show()
    }

    private fun showUserUpdateInternal(paymentMethodsResponse: PaymentMethodsResponse) {
        // With no purchase methods there is nothing to price, so the list is shown at once and the
        // response is not stored.
        if (paymentMethodsResponse.purchaseMethods.isEmpty()) {
            adapter?.setSections(paymentMethodsResponse.otherMethods)
        } else {
            this.paymentMethodsResponse = paymentMethodsResponse
            // Only PurchaseItem entries contribute skus, and the answer comes back through
            // skuListener.
            billingManager?.querySkuDetails(paymentMethodsResponse.purchaseMethods.mapNotNull {
                (it as? PurchaseItem)?.sku
            }, skuListener)
        }
    }

    /**
     * IO and EVERYTHING_ELSE map to fixed messages, while any other type shows the message carried
     * by the error.
     */
    override fun showError(errorObject: ErrorObject) = when (errorObject.errorType) {
            ErrorType.IO -> ViewUtils.showToast(context, R.string.error_no_internet)
            ErrorType.EVERYTHING_ELSE -> ViewUtils.showToast(context, R.string.error_internal_error)
            else -> ViewUtils.showToast(context, errorObject.message)
        }

    /**
     * Every error type gets a fixed message here, never the message carried by the error.
     */
    override fun showPurchaseError(errorObject: ErrorObject) = when (errorObject.errorType) {
        ErrorType.IO -> ViewUtils.showToast(context, R.string.error_no_internet)
        else -> ViewUtils.showToast(context, R.string.text_connection_fail_description)
    }

    override fun showPurchaseVerified(buyProductResponse: BuyProductResponse) {
        // Adds the response's points to the stored total and broadcasts that total, while the
        // activity below receives the response's points value itself rather than the total.
        updatePoints(buyProductResponse.points)
        pointsListener?.onPointsChanged(buyProductResponse.points)
        // A single successful verification consumes every kept purchase and empties the list, so
        // later verifications from the same batch find nothing left to consume.
        purchases?.forEach { billingManager?.consume(it) }
        purchases?.clear()
    }

    override fun showLoading() {
        // Not cancelable, so it cannot be dismissed while a request runs and stays up until
        // hideLoading.
        progressDialog?.showWithCancelable(false)
    }

    override fun hideLoading() {
        // Safe call, because the synthetic view lookup can be null when this runs after the view
        // is gone.
        payment_page_refresh_layout?.isRefreshing = false
        progressDialog?.hide()
    }

    private fun setupRecycler() {
        payment_page_rv.apply {
            // Qualified with the fragment, because inside apply a plain adapter would be the
            // RecyclerView's own property.
            adapter = this@PaymentPageFragment.adapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            val padding = context.dimen(R.dimen.chest_list_items_padding)
            addItemDecoration(ListSpacingDecoration(padding, padding, true, padding))
        }
    }

    private fun initDependencies() {
        errorDialogHelper = ErrorDialogHelper(activity)
        adWatchedDialog = AdWatchedDialog().apply { setCloseListener(this@PaymentPageFragment) }
        progressDialog = ProcessProgressDialog(activity)
        presenter = PaymentPresenter(this, PurchaseRepository(activity),
                UserRepository(activity))
        // Created before the navigator, which receives it.
        billingManager = BillingManager(activity, billingListener)
        // A second UserRepository instance, separate from the one given to the presenter.
        navigator = PaymentNavigator(activity, UserRepository(activity)
                , billingManager, this@PaymentPageFragment)
        adapter = PaymentItemsAdapter(activity, navigator)
    }

    private fun setLoading(forceUpdate: Boolean) {
        // A local copy keeps the smart cast valid for the connect call, since the field is a
        // mutable property.
        val billingManager = billingManager
        // When billing is disconnected, connecting is enough because the setup event reloads the
        // list, so forceUpdate goes unused on that path.
        if (billingManager?.isDisconnected() == true)
            billingManager.connect()
        else
            presenter?.loadPaymentMethods(forceUpdate)
    }


    /**
     * Adds points to the stored total and broadcasts the new total. For example, stored 100 plus
     * 25 saves 125 and sends 125 as the "points" extra.
     */
    private fun updatePoints(points: Int) {
        presenter?.addPoints(points)
        // Read back after saving, so the broadcast carries the stored total; it is null when there
        // is no presenter.
        val totalPoints = presenter?.getPoints()
        val notificationIntent = Intent("points").apply {
            putExtra("points", totalPoints)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(notificationIntent)
    }

    private fun showNotAvailableDialog() {
        if (ViewUtils.isAlive(this)) {
            NotAvailableDialog().show(fragmentManager, "notAvailableDialog")
        }
    }

    /**
     * Implemented by the host activity to receive the points from a verified purchase.
     */
    interface PointsListener {
        fun onPointsChanged(points: Int)
    }
}
