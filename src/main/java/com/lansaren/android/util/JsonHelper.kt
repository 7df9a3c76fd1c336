/*
 * Gson lookups in which null at any step becomes a default value rather than an exception.
 */
package com.lansaren.android.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Null-safe reads from Gson objects: a missing key, a JSON null or a null object give the default.
 */
object JsonHelper {

    /**
     * Treats a JSON null the same as an absent key, so every getter below sees null for both.
     */
    private fun get(obj: JsonObject?, key: String): JsonElement? = obj?.get(key)?.takeUnless { it.isJsonNull }

    /**
     * Gives an empty string where getStringOrNull gives null.
     */
    fun getString(obj: JsonObject?, key: String): String = getStringOrNull(obj, key) ?: ""

    fun getStringOrNull(obj: JsonObject?, key: String): String? = get(obj, key)?.asString

    /**
     * Conversions still depend on Gson: a value that is not a number or a numeric string makes it
     * throw.
     */
    fun getInt(obj: JsonObject?, key: String): Int? = get(obj, key)?.asInt

    fun getLong(obj: JsonObject?, key: String): Long? = get(obj, key)?.asLong

    fun getBoolean(obj: JsonObject?, key: String): Boolean = get(obj, key)?.asBoolean ?: false

    /**
     * A value of the wrong kind, such as a string under this key, gives null instead of throwing.
     */
    fun getJsonObject(obj: JsonObject?, key: String): JsonObject? = get(obj, key)?.takeIf { it.isJsonObject }?.asJsonObject

    fun getJsonArray(obj: JsonObject?, key: String): JsonArray? = get(obj, key)?.takeIf { it.isJsonArray }?.asJsonArray
}
