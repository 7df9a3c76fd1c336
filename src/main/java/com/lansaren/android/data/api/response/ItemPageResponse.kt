/*
 * One history page, made of items and a Pagination, which ItemPageMapper splits into a pair.
 */
package com.lansaren.android.data.api.response

import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.pagination.Pagination

class ItemPageResponse {
    val items: ArrayList<DateDisplayable> = arrayListOf()
    var pagination: Pagination = Pagination()
}
