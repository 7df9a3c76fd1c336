package com.lansaren.android.model.pagination

/**
 * Where a paged list stands: the page just loaded and the one after it (0 when there is none).
 */
class Pagination(var page: Int = 0, var nextPage: Int = 0) {

    private var requested = false

    /**
     * True once per page, when the last loaded row is bound and the server has a next page.
     */
    fun shouldLoadMore(position: Int, itemCount: Int): Boolean {
        if (requested || nextPage <= page || position < itemCount - 1) return false
        requested = true
        return true
    }
}
