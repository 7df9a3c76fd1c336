package com.lansaren.android.data.api.deserializer

import com.google.gson.JsonElement
import com.lansaren.android.model.pagination.Pagination
import com.lansaren.android.util.JsonHelper

/**
 * Reads {"pagination": {"current_page": n, "next_page": m or null}} from a page body's root.
 */
interface Paginator {
    fun parsePagination(json: JsonElement): Pagination {
        val pagination = JsonHelper.getJsonObject(json.asJsonObject, "pagination")
        return Pagination(
            JsonHelper.getInt(pagination, "current_page") ?: 1,
            JsonHelper.getInt(pagination, "next_page") ?: 0
        )
    }
}
