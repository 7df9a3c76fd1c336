/*
 * Turns a paged list body into an ObjectPageResponse. Each element of the items array becomes a
 * TradeOfferItem, and the pagination block is read by parsePagination, which comes from the
 * Paginator interface this class implements.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.lansaren.android.data.api.response.ObjectPageResponse
import com.lansaren.android.model.trade_offer.TradeOfferItem
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

class PaginatedItemsDeserializer :
    JsonDeserializer<ObjectPageResponse>,
    Paginator {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ObjectPageResponse = ObjectPageResponse().apply {
        val jo = json.asJsonObject
        JsonHelper.getJsonArray(jo, "items")?.run {
            forEach {
                val item = it.asJsonObject
                TradeOfferItem().apply {
                    // return@forEach leaves the lambda before the run block below, so an element
                    // without id is never added to items.
                    id = JsonHelper.getInt(item, "id") ?: return@forEach
                    points = JsonHelper.getInt(item, "points") ?: 0
                    name = JsonHelper.getString(item, "title")
                    description = JsonHelper.getString(item, "description")
                    actionText = JsonHelper.getString(item, "action_name")
                    // A missing available_after becomes 0L.
                    expiresAt = JsonHelper.getLong(item, "available_after") ?: 0L
                    imagePath =
                        JsonHelper.getString(JsonHelper.getJsonObject(item, "image"), "thumb_x3_url")
                }.run {
                    items.add(this)
                }
            }
        }
        // Pagination is read from the root element, not from jo, after all items are added.
        pagination = parsePagination(json)
    }
}
