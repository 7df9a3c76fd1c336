/*
 * Reads the points integer of the body into CountResponse.count, using 0 when points is missing.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.CountResponse
import com.lansaren.android.util.JsonHelper
import java.lang.reflect.Type

class PointsInfoDeserializer : JsonDeserializer<CountResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CountResponse = json.asJsonObject.run {
        CountResponse().apply {
            // this@run is the parsed JsonObject, because inside apply plain this is the
            // CountResponse.
            count = JsonHelper.getInt(this@run, "points") ?: 0
        }
    }
}
