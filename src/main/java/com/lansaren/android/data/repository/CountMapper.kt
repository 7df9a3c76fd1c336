package com.lansaren.android.data.repository

import com.lansaren.android.data.api.response.CountResponse
import io.reactivex.functions.Function

/**
 * Keeps only count and drops the wrapper, for addPointsForWatchedAds.
 */
object CountMapper : Function<CountResponse, Int> {
    override fun apply(t: CountResponse) = t.run {
        count
    }
}
