package com.lansaren.android.model.user

/**
 * Paging state held through plain setters with no range checks. pageSize starts at 1, the other
 * fields at zero or empty.
 */
class PagerState() {
    private var index: Int = 0
    var total: Int = 0; private set
    var title: String = ""; private set
    var pageSize: Int = 1; private set
    var subtitle: String = ""; private set

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setSubtitle(subtitle: String) {
        this.subtitle = subtitle
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setTotal(total: Int) {
        this.total = total
    }

}
