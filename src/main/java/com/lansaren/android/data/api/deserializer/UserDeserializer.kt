package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.model.user.Level
import com.lansaren.android.model.user.User
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Body of fetchProfile and uploadAvatar. tradeUrl is null when none is set; dailyPoints are the
 * daily points ready to claim, and dailyPointsAvailableIn the seconds until the next daily points
 * (null when they can be claimed now).
 */
class UserDeserializer : JsonDeserializer<User> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): User {
        val jo = json.asJsonObject
        return User().apply {
            setUserId(JsonHelper.getInt(jo, "id") ?: 0)
            setName(JsonHelper.getStringOrNull(jo, "first_name"))
            setSurname(JsonHelper.getStringOrNull(jo, "last_name"))
            setEmail(JsonHelper.getStringOrNull(jo, "email"))
            setPoints(JsonHelper.getInt(jo, "points") ?: 0)
            setAvatarPath(JsonHelper.getStringOrNull(jo, "avatar"))
            setTradeUrl(JsonHelper.getStringOrNull(jo, "trade_url"))
            setReferralCode(JsonHelper.getStringOrNull(jo, "referral_code"))
            setDailyPoints(JsonHelper.getInt(jo, "daily_points") ?: 0)
            setDailyPointsAvailableIn(JsonHelper.getLong(jo, "daily_points_available_in"))
            setLevel(Level().readFromJson(jo))
        }
    }
}
