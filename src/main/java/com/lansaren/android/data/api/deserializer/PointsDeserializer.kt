/*
 * Builds a BuyProductResponse from the points integer of the body, with no default value, so the
 * points key must be present for deserialize to succeed.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.BuyProductResponse
import java.lang.reflect.Type

class PointsDeserializer: JsonDeserializer<BuyProductResponse>{
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BuyProductResponse =
        BuyProductResponse(json.asJsonObject["points"].asInt)

}
