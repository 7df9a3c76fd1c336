/*
 * Holds the winners feed entries in a list that starts empty.
 */
package com.lansaren.android.data.api.response

import com.lansaren.android.model.trade_offer.TradeOfferInfo

class EntryListResponse {
    val entries: ArrayList<TradeOfferInfo> = arrayListOf()
}
