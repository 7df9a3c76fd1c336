package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.model.user.Level
import com.lansaren.android.model.user.User
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Body of fetchProfile and uploadAvatar. The User fields carry the profile under other names:
 * status = points, token = avatar path, avatarUrl = trade URL (null when none), country = referral
 * code, experience = daily points ready to claim, lastLoginTime = seconds until the next daily
 * points (null when they can be claimed now).
 */
class UserDeserializer : JsonDeserializer<User> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): User {
        val jo = json.asJsonObject
        return User().apply {
            setUserId(JsonHelper.getInt(jo, "id") ?: 0)
            setName(JsonHelper.getStringOrNull(jo, "first_name"))
            setSurname(JsonHelper.getStringOrNull(jo, "last_name"))
            setEmail(JsonHelper.getStringOrNull(jo, "email"))
            setStatus(JsonHelper.getInt(jo, "points") ?: 0)
            setToken(JsonHelper.getStringOrNull(jo, "avatar"))
            setAvatarUrl(JsonHelper.getStringOrNull(jo, "trade_url"))
            setCountry(JsonHelper.getStringOrNull(jo, "referral_code"))
            setExperience(JsonHelper.getInt(jo, "daily_points") ?: 0)
            setLastLoginTime(JsonHelper.getLong(jo, "daily_points_available_in"))
            setLevel(Level().readFromJson(jo))
        }
    }
}
