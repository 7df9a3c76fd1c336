/*
 * Gson deserializer that builds an AuthResponse whose token is the access_token string of the
 * body, or an empty string when that key is absent.
 */
package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lansaren.android.data.api.response.AuthResponse
import java.lang.reflect.Type

class AccessTokenDeserializer: JsonDeserializer<AuthResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AuthResponse {
        return AuthResponse().apply {
            token = json.asJsonObject?.get("access_token")?.asString ?: ""
        }

    }
}
