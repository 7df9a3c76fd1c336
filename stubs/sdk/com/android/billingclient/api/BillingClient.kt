// Stand-in for the Google Play Billing Library 1.x (not served here): the members the app calls, backed by
// PlayStoreStandIn below. It answers unpaid: a billing flow buys nothing unless a test marks the product paid first.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

class BillingClient private constructor(context: Context, private val listener: PurchasesUpdatedListener) {

    object BillingResponse {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /**
         * Without setListener, this fails with a NullPointerException from the !!; the library's
         * build throws IllegalArgumentException for a missing purchases listener instead.
         */
        fun build() = BillingClient(context, listener!!)
    }

    private val packageName = context.packageName
    private val handler = Handler(Looper.getMainLooper())
    private var connected = false

    val isReady get() = connected

    /** Answers on the main thread, as the library does. */
    fun startConnection(stateListener: BillingClientStateListener) {
        handler.post {
            connected = PlayStoreStandIn.available
            stateListener.onBillingSetupFinished(if (connected) BillingResponse.OK else BillingResponse.SERVICE_UNAVAILABLE)
        }
    }

    fun endConnection() {
        connected = false
    }

    /** Details of the requested products the store sells; unknown products are left out. */
    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        handler.post {
            if (!connected) return@post responseListener.onSkuDetailsResponse(BillingResponse.SERVICE_UNAVAILABLE, null)
            val details = params.skus.mapNotNull { sku ->
                PlayStoreStandIn.products[sku]?.let { price ->
                    SkuDetails(JSONObject().put("productId", sku).put("type", params.type).put("price", price).toString())
                }
            }
            responseListener.onSkuDetailsResponse(BillingResponse.OK, details)
        }
    }

    /**
     * The purchase screen. A product a test marked paid is bought (and then owned until consumed);
     * any other flow ends as if the user left the screen without paying.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        if (!connected) return BillingResponse.SERVICE_UNAVAILABLE
        if (!PlayStoreStandIn.products.containsKey(params.sku)) return BillingResponse.ITEM_UNAVAILABLE
        handler.post {
            if (PlayStoreStandIn.paid.remove(params.sku)) {
                val json = JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", packageName)
                        .put("productId", params.sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .toString()
                // The signature here is always empty, whereas the library's purchases carry Google
                // Play's signature over originalJson.
                val purchase = Purchase(json, "")
                PlayStoreStandIn.owned.add(purchase)
                listener.onPurchasesUpdated(BillingResponse.OK, mutableListOf(purchase))
            } else {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
            }
        }
        return BillingResponse.OK
    }

    /** Purchases owned and not consumed yet. */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
            if (connected) Purchase.PurchasesResult(BillingResponse.OK, PlayStoreStandIn.owned.toMutableList())
            else Purchase.PurchasesResult(BillingResponse.SERVICE_UNAVAILABLE, null)

    fun consumeAsync(purchaseToken: String, consumeListener: ConsumeResponseListener) {
        // This consumes whether or not the client is connected, unlike the library, which answers
        // a consume on a client that is not ready with an error code and consumes nothing.
        handler.post {
            val consumed = PlayStoreStandIn.owned.removeAll { it.purchaseToken == purchaseToken }
            consumeListener.onConsumeResponse(if (consumed) BillingResponse.OK else BillingResponse.ITEM_UNAVAILABLE, purchaseToken)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

/**
 * The store side of the stand-in: the products on sale with their prices, the purchases owned and
 * not consumed, and the products a test has paid for (each mark pays for one purchase).
 */
object PlayStoreStandIn {
    val products = linkedMapOf("points_100" to "$0.99", "points_500" to "$3.99", "points_1200" to "$7.99")
    val owned = mutableListOf<Purchase>()
    val paid = mutableSetOf<String>()
    var available = true

    fun markPaid(sku: String) {
        paid.add(sku)
    }
}

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(responseCode: Int, purchaseToken: String)
}

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder internal constructor() {
        private var skus = listOf<String>()
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val sku: String, val type: String) {
    class Builder internal constructor() {
        private var sku = ""
        private var type = BillingClient.SkuType.INAPP

        fun setSku(sku: String) = apply { this.sku = sku }
        fun setType(type: String) = apply { this.type = type }
        fun build() = BillingFlowParams(sku, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class SkuDetails(private val originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.getString("productId")
    val price: String get() = json.getString("price")
}

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.getString("productId")
    val purchaseToken: String get() = json.getString("purchaseToken")

    class PurchasesResult(val responseCode: Int, val purchasesList: MutableList<Purchase>?)
}
