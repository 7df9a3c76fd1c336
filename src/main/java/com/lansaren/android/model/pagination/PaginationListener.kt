/*
 * Told when a paged list needs its next page, with that list's Pagination.
 */
package com.lansaren.android.model.pagination

interface PaginationListener {
    fun onLoadMore(pagination: Pagination)
}
