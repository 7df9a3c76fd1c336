package com.lansaren.android.model.a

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
