/*
 * Turns the invited-users body into a UserListResponse. Each element of the "users" array becomes
 * one PagerState, in the order sent.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.UserListResponse
import com.lansaren.android.model.user.PagerState
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Body of fetchInvitedUsers: {"users": [{"name", "avatar", "level", "points"}]}, read into
 * PagerState as name, avatarPath, level and points.
 */
class UserListDeserializer : JsonDeserializer<UserListResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?) =
        UserListResponse().apply {
            JsonHelper.getJsonArray(json.asJsonObject, "users")?.forEach {
                val user = it.asJsonObject
                users.add(PagerState().apply {
                    setName(JsonHelper.getString(user, "name"))
                    setAvatarPath(JsonHelper.getString(user, "avatar"))
                    // A level that cannot be read as an int defaults to 1, while points default to
                    // 0.
                    setLevel(JsonHelper.getInt(user, "level") ?: 1)
                    setPoints(JsonHelper.getInt(user, "points") ?: 0)
                })
            }
        }
}
