package com.lansaren.android.data.repository

import com.lansaren.android.data.api.response.CountResponse
import io.reactivex.c.g

/**
 * Keeps only count and drops the wrapper, for loadPurchaseCount.
 */
object CountMapper : g<CountResponse, Int> {
    override fun b(t: CountResponse) = t.run {
        count
    }
}
