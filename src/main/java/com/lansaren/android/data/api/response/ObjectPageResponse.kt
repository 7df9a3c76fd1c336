/*
 * One page of cases, made of untyped items and a Pagination, which ObjectPageMapper splits into a
 * pair.
 */
package com.lansaren.android.data.api.response

import com.lansaren.android.model.pagination.Pagination

class ObjectPageResponse {
    val items: ArrayList<Any> = arrayListOf()
    var pagination: Pagination = Pagination()
}
