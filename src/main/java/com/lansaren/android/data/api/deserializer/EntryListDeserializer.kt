/*
 * Turns the winners feed into a list of TradeOfferInfo, one per element of the "winners" array,
 * keeping the server's order.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.EntryListResponse
import com.lansaren.android.model.trade_offer.TradeOfferInfo
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Body of fetchWinnersFeed: {"winners": [{"name", "image": {"thumb_x3_url"}}]}. The winner's name
 * goes to name and the image path to imagePath.
 */
class EntryListDeserializer : JsonDeserializer<EntryListResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?) =
        EntryListResponse().apply {
            // A missing "winners" array leaves entries empty instead of failing.
            JsonHelper.getJsonArray(json.asJsonObject, "winners")?.forEach {
                // Gson's asJsonObject throws IllegalStateException if an element is not an object,
                // which fails the whole parse.
                val winner = it.asJsonObject
                entries.add(TradeOfferInfo().apply {
                    name = JsonHelper.getString(winner, "name")
                    imagePath = JsonHelper.getString(JsonHelper.getJsonObject(winner, "image"), "thumb_x3_url")
                })
            }
        }
}
