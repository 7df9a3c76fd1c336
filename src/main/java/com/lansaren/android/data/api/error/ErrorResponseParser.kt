/*
 * Reads a Retrofit error response body as JSON and turns the first entry of its errors object into
 * an ErrorObject. The constructor sets a fallback and parses at once, so getError is ready as soon
 * as the object is built. The key of the entry picks the ErrorType and the entry's value supplies
 * the message and the value.
 */
package com.lansaren.android.data.api.error

import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.lansaren.android.data.api.error.ErrorMapper.ErrorSubType
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType
import com.lansaren.android.util.JsonHelper
import retrofit2.Response

class ErrorResponseParser(response: Response<*>) {
    private var error: ErrorObject

    init {
        // This fallback stays when the body is not a JSON object or has no or an empty "errors"
        // object.
        this.error = ErrorObject(errorType = ErrorType.EVERYTHING_ELSE, errorSubType = ErrorSubType.DEFAULT)
        parse(response)
    }

    private fun parse(response: Response<*>) {
        val errorBody = response.errorBody()
        val jsonReader = JsonReader(errorBody?.charStream())
        // Lenient mode lets the reader accept JSON that strict parsing would reject.
        jsonReader.isLenient = true
        val jsonElement = JsonParser().parse(jsonReader)
        if (jsonElement.isJsonObject) {
            val errors = JsonHelper.getJsonObject(jsonElement.asJsonObject, "errors")
            // only the first entry of "errors" is taken into account
            errors?.entrySet()?.firstOrNull()?.let { entry ->
                val errorType = ErrorType.fromName(entry.key)
                // The subtype is looked up from the HTTP status code of the response.
                val errorSubType = ErrorSubType.fromCode(response.code())
                error.errorType = errorType
                error.errorSubType = errorSubType
                // An object value fills message and value, e.g.
                // {"errors":{"no_points":{"message":"m","value":5}}} gives NO_POINTS with message
                // "m" and value 5; any other value is read as a string into message, and value
                // stays 0.
                if(entry.value.isJsonObject){
                    entry.value.asJsonObject?.let { details ->
                        error.message = JsonHelper.getString(details, "message")
                        error.value = JsonHelper.getInt(details, "value") ?: 0
                    }
                }else{
                    error.message = entry.value.asString
                }
            }
        }
    }

    fun getError(): ErrorObject = error
}
