/*
 * Wraps a Play BillingClient for one activity and reports through BillingStatusListener. connect
 * must succeed (SETUP_SUCCEEDED) before the query, purchase and consume calls are of use. Results
 * of a purchase arrive in onPurchasesUpdated, which forwards them, and queryPurchases replays
 * owned ones. The caller is expected to call consume once a purchase is credited and destroy when
 * done.
 */
package com.lansaren.android.util

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Play billing for the points products (consumable in-app products): connects, loads prices and
 * owned purchases, starts a purchase and consumes it once the server has credited it.
 */
class BillingManager(private val activity: Activity, private val listener: BillingStatusListener) : PurchasesUpdatedListener {

    enum class BillingEvent { SETUP_SUCCEEDED, SETUP_FAILED, PURCHASED, PURCHASE_FAILED }

    interface BillingStatusListener {
        fun onStatusUpdated(status: BillingEvent)
        fun onPurchasesUpdated(purchases: MutableList<Purchase>?)
    }

    interface SkuDetailsListener {
        /** No details came back: there is nothing to sell. */
        fun onNoSkuDetails()

        fun onSkuDetailsReceived(skuDetailsList: List<SkuDetails>)
    }

    /**
     * The client reports purchase results back to this object, so onPurchasesUpdated below is its
     * only purchase callback.
     */
    private val billingClient = BillingClient.newBuilder(activity).setListener(this).build()

    /**
     * True until setup has finished, and again after destroy or a lost connection.
     */
    fun isDisconnected() = !billingClient.isReady

    fun connect() {
        billingClient.startConnection(object : BillingClientStateListener {
            // Any response other than OK, for instance a device without Play billing, is reported
            // as SETUP_FAILED.
            override fun onBillingSetupFinished(responseCode: Int) {
                listener.onStatusUpdated(
                        if (responseCode == BillingResponse.OK) BillingEvent.SETUP_SUCCEEDED else BillingEvent.SETUP_FAILED)
            }
        })
    }

    fun querySkuDetails(skus: List<String>, skuListener: SkuDetailsListener) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(SkuType.INAPP).build()
        // An error code, a null list and an empty list all end in onNoSkuDetails, so exactly one
        // listener method is called per query.
        billingClient.querySkuDetailsAsync(params) { responseCode, skuDetailsList ->
            if (responseCode == BillingResponse.OK && skuDetailsList != null && skuDetailsList.isNotEmpty())
                skuListener.onSkuDetailsReceived(skuDetailsList)
            else
                skuListener.onNoSkuDetails()
        }
    }

    /**
     * Owned purchases that were never consumed (e.g. the server could not be reached) go to the
     * listener again, so they are credited.
     */
    fun queryPurchases() {
        // This call returns the cached owned purchases synchronously; an empty or null list sends
        // nothing to the listener.
        val purchases = billingClient.queryPurchases(SkuType.INAPP).purchasesList
        if (purchases != null && purchases.isNotEmpty()) listener.onPurchasesUpdated(purchases)
    }

    fun purchase(sku: String) {
        val params = BillingFlowParams.newBuilder().setSku(sku).setType(SkuType.INAPP).build()
        // Only a failed launch is reported here; the outcome of a launched flow comes back through
        // onPurchasesUpdated.
        if (billingClient.launchBillingFlow(activity, params) != BillingResponse.OK)
            listener.onStatusUpdated(BillingEvent.PURCHASE_FAILED)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        // A user cancel and every other non-OK code become PURCHASE_FAILED, and so does OK with a
        // null list.
        if (responseCode == BillingResponse.OK && purchases != null) {
            listener.onStatusUpdated(BillingEvent.PURCHASED)
            listener.onPurchasesUpdated(purchases)
        } else {
            listener.onStatusUpdated(BillingEvent.PURCHASE_FAILED)
        }
    }

    fun consume(purchase: Purchase) {
        // Consuming frees the product to be bought again; the result is ignored, so a failed
        // consume shows up in the next queryPurchases.
        billingClient.consumeAsync(purchase.purchaseToken) { _, _ -> }
    }

    /**
     * Ends the connection; after this isDisconnected returns true and connect is needed again.
     */
    fun destroy() {
        billingClient.endConnection()
    }
}
