package com.lansaren.android.data.repository

import com.lansaren.android.data.api.response.ObjectPageResponse
import com.lansaren.android.model.pagination.Pagination
import io.reactivex.c.g

/**
 * A stateless singleton, so every loadObjectPage call shares one instance.
 */
object ObjectPageMapper : g<ObjectPageResponse, Pair<ArrayList<Any>, Pagination>> {
    override fun b(t: ObjectPageResponse) = t.run {
        items to pagination
    }
}
