/*
 * Turns an ItemPageResponse into a pair of its items and its pagination, for loadHistory.
 */
package com.lansaren.android.data.repository

import com.lansaren.android.data.api.response.ItemPageResponse
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.pagination.Pagination
import io.reactivex.functions.Function

object ItemPageMapper : Function<ItemPageResponse, Pair<ArrayList<DateDisplayable>, Pagination>> {
    override fun apply(t: ItemPageResponse) = t.run {
        // The pair holds the response's own list, not a copy.
        items to pagination
    }
}
