package com.lansaren.android.model.trade_offer

class TradeOfferInfo {
    /**
     * Both fields are non-null and start as empty strings.
     */
    var tradeUrl: String =""
    var message: String =""
}
