package com.lansaren.android.data.repository

import com.lansaren.android.data.api.response.ObjectPageResponse
import com.lansaren.android.model.pagination.Pagination
import io.reactivex.functions.Function

/**
 * A stateless singleton, so every loadCases call shares one instance.
 */
object ObjectPageMapper : Function<ObjectPageResponse, Pair<ArrayList<Any>, Pagination>> {
    override fun apply(t: ObjectPageResponse) = t.run {
        items to pagination
    }
}
