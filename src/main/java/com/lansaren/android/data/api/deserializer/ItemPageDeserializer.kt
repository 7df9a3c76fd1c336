/*
 * Turns one history page into an ItemPageResponse. Each element of "items" is converted by its
 * type, and the pagination block is read from the same root through the Paginator mixin.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.ItemPageResponse
import com.lansaren.android.model.trade_offer.TradeOfferStatus
import com.lansaren.android.model.reward.RewardDetail
import com.lansaren.android.model.reward.RewardEntry
import com.lansaren.android.model.reward.RewardItem
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Body of fetchHistory: {"items": [...], "pagination": {...}}. An item of type "item" (a skin)
 * becomes a RewardDetail (status = TradeOfferStatus ordinal), "points" a RewardItem and "empty" a
 * RewardEntry. Other types are dropped.
 */
class ItemPageDeserializer : JsonDeserializer<ItemPageResponse>, Paginator {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?) =
        ItemPageResponse().apply {
            JsonHelper.getJsonArray(json.asJsonObject, "items")?.forEach {
                val item = it.asJsonObject
                // Read once per element and shared by all three kinds; a missing created_at gives
                // 0.
                val date = JsonHelper.getLong(item, "created_at") ?: 0L
                when (JsonHelper.getString(item, "type")) {
                    "item" -> items.add(RewardDetail().apply {
                        awardedAt = date
                        skinName = JsonHelper.getString(item, "name")
                        imagePath = JsonHelper.getString(JsonHelper.getJsonObject(item, "image"), "thumb_x3_url")
                        statusText = JsonHelper.getStringOrNull(item, "status_text")
                        // status stays null when the field is absent or matches no
                        // TradeOfferStatus name. A match ignores case and is stored as the
                        // constant's ordinal, so reordering that enum changes the stored numbers.
                        this.status = JsonHelper.getStringOrNull(item, "status")?.let { status ->
                            TradeOfferStatus.values().firstOrNull { s -> s.name.equals(status, true) }?.ordinal
                        }
                    })
                    "points" -> items.add(RewardItem().apply {
                        createdAt = date
                        amount = JsonHelper.getInt(item, "amount") ?: 0
                    })
                    "empty" -> items.add(RewardEntry().apply { timestamp = date })
                }
            }
            // Read after the items, from the page root rather than from an item.
            pagination = parsePagination(json)
        }
}
