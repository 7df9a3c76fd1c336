/*
 * Sets bottomSpacing under each item and gives the first item topSpacing only when topOnFirst is
 * set. The last item gets lastItemSpacing in place of bottomSpacing.
 */
package com.lansaren.android.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class ListSpacingDecoration(private val bottomSpacing: Int, private val topSpacing: Int, private val topOnFirst: Boolean, private val lastItemSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        val itemPosition = parent.getChildAdapterPosition(view)
        if(itemPosition == 0)
            outRect.set(0, if(topOnFirst) topSpacing else 0, 0, bottomSpacing)
        if (itemPosition != 0)
            outRect.set(0, 0, 0, bottomSpacing)
        // This check runs last, so it overrides the earlier sets. With 5 items and lastItemSpacing
        // 24, position 4 gets (0,0,0,24). A single item or a zero lastItemSpacing skips it.
        if (parent.adapter.itemCount != 1 && lastItemSpacing != 0 && itemPosition == parent.adapter.itemCount - 1)
            outRect.set(0, 0, 0, lastItemSpacing)
    }
}
