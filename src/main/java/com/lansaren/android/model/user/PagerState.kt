package com.lansaren.android.model.user

/**
 * Paging state held through plain setters with no range checks. pageSize starts at 1, the other
 * fields at zero or empty.
 */
class PagerState() {
    private var index: Int = 0
    private var total: Int = 0
    private var title: String = ""
    private var pageSize: Int = 1
    private var subtitle: String = ""

    fun setIndex(index: Int) {
        this.index = index
    }

    fun getTitle() = title

    fun setTitle(title: String) {
        this.title = title
    }

    fun getPageSize() = pageSize

    fun setSubtitle(subtitle: String) {
        this.subtitle = subtitle
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun getTotal() = total

    fun setTotal(total: Int) {
        this.total = total
    }

    fun getSubtitle() = subtitle
}
