package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.ItemListResponse
import com.lansaren.android.model.profile.ProfileSettings
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

/**
 * Body of fetchUserCodes: {"codes": [{"title", "points", "code", "used_at"}]}, the codes the user
 * has entered, read into ProfileSettings as region, theme, language and currency.
 */
class ItemListDeserializer : JsonDeserializer<ItemListResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?) =
        ItemListResponse().apply {
            JsonHelper.getJsonArray(json.asJsonObject, "codes")?.forEach {
                val code = it.asJsonObject
                items.add(ProfileSettings().apply {
                    region = JsonHelper.getString(code, "title")
                    theme = JsonHelper.getInt(code, "points") ?: 0
                    language = JsonHelper.getString(code, "code")
                    currency = JsonHelper.getString(code, "used_at")
                })
            }
        }
}
