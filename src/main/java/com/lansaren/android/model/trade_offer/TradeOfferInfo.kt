/*
 * Plain name and image path pair, both empty strings by default.
 */
package com.lansaren.android.model.trade_offer

class TradeOfferInfo {
    var name: String =""
    var imagePath: String =""
}
