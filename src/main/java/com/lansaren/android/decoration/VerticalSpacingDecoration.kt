/*
 * Gives the first item no offset and each later item verticalSpacing below it. When top padding is
 * enabled, the second item also gets verticalSpacing above it. The last item's bottom spacing
 * becomes lastItemSpacing.
 */
package com.lansaren.android.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class VerticalSpacingDecoration(private val verticalSpacing: Int, private val lastItemSpacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * Changed only through setTopPaddingEnabled, and it applies to offsets computed after the
     * change.
     */
    private var topPaddingEnabled: Boolean = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        val itemPosition = parent.getChildAdapterPosition(view)
        //No paddings for the first item
        if (itemPosition == 0)
            outRect.set(0, 0, 0, 0)
        else if (itemPosition == 1 && topPaddingEnabled)
            // This branch skips the last-item check, so in a two-item list the second item keeps
            // verticalSpacing.
            outRect.set(0, verticalSpacing, 0, verticalSpacing)
        else {
            if (itemPosition != 0)
                outRect.set(0, 0, 0, verticalSpacing)
            //Apply paddings for last item
            if (parent.adapter.itemCount != 1 && lastItemSpacing != 0 && itemPosition == parent.adapter.itemCount - 1)
                outRect.set(0, 0, 0, lastItemSpacing)
        }
    }

    fun setTopPaddingEnabled(enabled: Boolean) {
        topPaddingEnabled = enabled
    }
}
