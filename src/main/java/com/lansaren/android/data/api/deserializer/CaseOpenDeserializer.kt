/*
 * Turns the openCase body into a CaseOpenResponse. It reads the new balance, then builds the
 * reward as one of three model classes chosen by the reward's "type". Whichever class is built
 * receives the same Level instance, read from the root object.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.CaseOpenResponse
import com.lansaren.android.model.case_details.CaseDetailsDrop
import com.lansaren.android.model.case_details.CaseDetailsRank
import com.lansaren.android.model.case_details.CaseDetailsUser
import com.lansaren.android.model.case_details.QualityGrade
import com.lansaren.android.model.user.Level
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Body of openCase: {"points": balance after opening, "level": {...}, "reward": {"type": ...}}.
 * A skin ("item") becomes a CaseDetailsDrop (email = where the instructions went), "points" a
 * CaseDetailsRank (amount = points won) and "empty" a CaseDetailsUser. Each carries the level after
 * the opening.
 */
class CaseOpenDeserializer : JsonDeserializer<CaseOpenResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?) =
        CaseOpenResponse().apply {
            val jo = json.asJsonObject
            // A balance that JsonHelper cannot read as an int becomes 0.
            points = JsonHelper.getInt(jo, "points") ?: 0
            // The whole root object is handed to Level, not the "level" sub-object.
            val level = Level().readFromJson(jo)
            val reward = JsonHelper.getJsonObject(jo, "reward")
            // A missing or unrecognised type leaves reward null, so callers must handle a result
            // without a reward.
            this.reward = when (JsonHelper.getString(reward, "type")) {
                "item" -> CaseDetailsDrop().apply {
                    skinName = JsonHelper.getString(reward, "name")
                    imagePath = JsonHelper.getString(JsonHelper.getJsonObject(reward, "image"), "thumb_x3_url")
                    email = JsonHelper.getStringOrNull(reward, "email")
                    slot = JsonHelper.getString(reward, "slot")
                    exterior = JsonHelper.getStringOrNull(reward, "exterior")
                    // Matching ignores case, so "Rare" and "RARE" select the same constant. Any
                    // value matching no constant falls back to QualityGrade.DEFAULT.
                    quality = QualityGrade.values().firstOrNull { it.name.equals(JsonHelper.getString(reward, "quality"), true) }
                        ?: QualityGrade.DEFAULT
                    this.level = level
                }
                "points" -> CaseDetailsRank().apply {
                    amount = JsonHelper.getInt(reward, "amount") ?: 0
                    this.level = level
                }
                "empty" -> CaseDetailsUser().apply { this.level = level }
                else -> null
            }
        }
}
