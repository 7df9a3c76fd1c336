/*
 * Turns a case-details JSON object into a CaseListResponse. deserialize sets the label from title,
 * then addImage and addAction add two fixed entries to items, then each element of rewards is
 * matched by its type and handed to one of the parse helpers. Each helper reads one reward object
 * into one CaseDetailsItem subtype. A reward that matches no branch adds nothing, so items can
 * hold fewer entries than rewards has elements.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.lansaren.android.GameType
import com.lansaren.android.data.api.response.CaseListResponse
import com.lansaren.android.model.reward.RewardType
import com.lansaren.android.model.case_details.CaseDetailsCSGOSkin
import com.lansaren.android.model.case_details.CaseDetailsHeader
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsName
import com.lansaren.android.model.case_details.CaseDetailsPUBGSkin
import com.lansaren.android.model.case_details.CaseDetailsPrice
import com.lansaren.android.model.case_details.CaseDetailsStats
import com.lansaren.android.model.case_details.QualityGrade
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Builds one flat list in items: first the image entry, then the action entry, then one entry per
 * recognised reward, in array order.
 */
class CaseDetailsDeserializer : JsonDeserializer<CaseListResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CaseListResponse = CaseListResponse().apply {
        // asJsonObject throws when the root element is not a JSON object, so deserialize fails
        // before any item is added.
        val jo = json.asJsonObject
        label = JsonHelper.getString(jo, "title")
        // The order of these two calls fixes items[0] as the image entry and items[1] as the
        // action entry, so reward entries start at index 2.
        addImage(jo, this)
        addAction(jo, this)
        // When getJsonArray yields null, run is skipped and items keeps only the two fixed
        // entries.
        val rewardArray = JsonHelper.getJsonArray(jo, "rewards")
        rewardArray?.run {
            forEach {
                // A rewards element that is not an object makes asJsonObject throw, which aborts
                // the whole deserialize call rather than skipping that element.
                val reward = it.asJsonObject
                val typeName = JsonHelper.getString(reward, "type")
                // Type names are compared case-insensitively, so "points" and "POINTS" both give
                // RewardType.POINTS; an unknown or missing type gives null, the filter set then
                // equals none of the branch sets, and the reward falls to else.
                val type = RewardType.values().firstOrNull {
                    it.name.equals(
                        typeName,
                        ignoreCase = true
                    )
                }
                val filter = setOf(type, GameType.values().firstOrNull { it.name.equals("pubg", true) })
                // Branches compare sets, so the order of the two values in filter does not matter,
                // only which values it contains.
                val cardData: CaseDetailsItem? = when {
                    //CSGO skin data
                    filter == setOf(RewardType.ITEM, GameType.CSGO) -> {
                        parseCsgoSkin(reward)
                    }
                    //PUBG skin data
                    filter == setOf(RewardType.ITEM, GameType.PUBG) -> {
                        parsePubgSkin(reward)
                    }
                    //Points
                    filter == setOf(RewardType.POINTS, GameType.CSGO) || filter == setOf(RewardType.POINTS, GameType.PUBG) -> {
                        parseRange(reward)
                    }
                    // EMPTY rewards become a header entry that carries only title and description.
                    filter == setOf(RewardType.EMPTY, GameType.CSGO) || filter == setOf(RewardType.EMPTY, GameType.PUBG) -> {
                        parseDescription(reward)
                    }
                    else -> null
                }
                // A null result from the when, i.e. an unmatched reward, is skipped here.
                cardData?.run { items.add(this) }
            }
        }
    }
    /**
     * imagePath becomes "" when the image object is missing or has no thumb_x3_url.
     */
    private fun addImage(jsonObject: JsonObject, response: CaseListResponse) {
        CaseDetailsName().run {
            imagePath = JsonHelper.getJsonObject(jsonObject, "image")?.let {
                JsonHelper.getString(it, "thumb_x3_url")
            } ?: ""
            response.items.add(this)
        }
    }

    /**
     * Unlike parseRange, id and points are stored without a 0 default, so whatever getInt returns
     * for a missing key ends up in caseId and points.
     */
    private fun addAction(jsonObject: JsonObject, response: CaseListResponse) {
        CaseDetailsPrice().run {
            caseId = JsonHelper.getInt(jsonObject, "id")
            points = JsonHelper.getInt(jsonObject, "points")
            actionName = JsonHelper.getString(jsonObject, "action_name")
            response.items.add(this)
        }
    }

    /**
     * The reward's description is stored as the header's subtitle.
     */
    fun parseDescription(jsonObject: JsonObject): CaseDetailsHeader {
        return CaseDetailsHeader().apply {
            title = JsonHelper.getString(jsonObject, "title")
            subtitle = JsonHelper.getString(jsonObject, "description")
        }
    }

    /**
     * A missing min_points or max_points becomes 0, e.g. {"min_points":10,"max_points":50} gives
     * minPoints 10 and maxPoints 50.
     */
    fun parseRange(jsonObject: JsonObject): CaseDetailsStats {
        return CaseDetailsStats().apply {
            title = JsonHelper.getString(jsonObject, "title")
            description = JsonHelper.getString(jsonObject, "description")
            minPoints = JsonHelper.getInt(jsonObject, "min_points") ?: 0
            maxPoints = JsonHelper.getInt(jsonObject, "max_points") ?: 0
        }
    }

    /**
     * sortOrder comes from id with 0 for a missing id. A quality string that names no QualityGrade
     * constant, ignoring case, or a missing quality gives QualityGrade.DEFAULT. The image is read
     * from thumb_x4_url, while the other entries read thumb_x3_url.
     */
    fun parseCsgoSkin(jsonObject: JsonObject): CaseDetailsCSGOSkin {
        return CaseDetailsCSGOSkin().apply {
            sortOrder = JsonHelper.getInt(jsonObject, "id") ?: 0
            skinName = JsonHelper.getString(jsonObject, "name")
            wear = JsonHelper.getStringOrNull(jsonObject, "exterior")
            quality = JsonHelper.getString(jsonObject, "quality")?.let {
                QualityGrade.values().firstOrNull { q -> q.name.equals(it, true) }
            } ?: QualityGrade.DEFAULT
            slot = JsonHelper.getString(jsonObject, "slot")
            imagePath = JsonHelper.getJsonObject(jsonObject, "image")?.let {
                JsonHelper.getString(it, "thumb_x4_url")
            } ?: ""
        }
    }

    /**
     * All three fields are set only when id is present. A reward without id still yields a
     * CaseDetailsPUBGSkin with its default field values, and that entry is added to items.
     */
    private fun parsePubgSkin(jsonObject: JsonObject): CaseDetailsPUBGSkin {
        return CaseDetailsPUBGSkin().apply {
            JsonHelper.getInt(jsonObject, "id")?.let {
                sortOrder = it
                imagePath = JsonHelper.getJsonObject(jsonObject, "image")?.let { image ->
                    JsonHelper.getString(image, "thumb_x3_url")
                } ?: ""
                skinName = JsonHelper.getString(jsonObject, "name")
            }
        }
    }

}
