/*
 * Lists ten trade offer states, covering errors, expiry, cancellation and delivery.
 */
package com.lansaren.android.model.trade_offer

enum class TradeOfferStatus {
    ADDED,
    NO_TRADE_URL,
    CHECK_EMAIL,
    SENT,
    ERROR_OCCURED,
    EXPIRED,
    CANCELED,
    DECLINED,
    DELIVERED,
    EXCHANGE
}
