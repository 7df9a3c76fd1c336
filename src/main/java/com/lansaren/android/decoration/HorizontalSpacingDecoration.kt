package com.lansaren.android.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class HorizontalSpacingDecoration(private val lastItemOffset: Int, private val itemOffset: Int): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no offset.
        if(itemPosition != RecyclerView.NO_POSITION) {
            // Only a right offset is set; the last item's replaces the normal one.
            if (itemPosition != parent.adapter.itemCount - 1)//it is not last position
                outRect.set(0, 0, itemOffset, 0)
            if (itemPosition == parent.adapter.itemCount - 1)//it is last position
                outRect.set(0, 0, lastItemOffset, 0)
        }
    }
}
