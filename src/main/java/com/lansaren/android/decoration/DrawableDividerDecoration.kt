/*
 * Draws a drawable divider over list rows, running from startInset on the left to endInset from
 * the right edge. Each divider covers the bottom strip of a child, as tall as the drawable's
 * intrinsic height, and the first and last attached children get none.
 */
package com.lansaren.android.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import com.pubgskins.android.R

class DrawableDividerDecoration(context: Context, private val startInset: Int, private val endInset: Int) : RecyclerView.ItemDecoration() {

    private var divider: Drawable = ContextCompat.getDrawable(context, R.drawable.bg_divider_enter_code_history)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        super.onDrawOver(c, parent, state)

        val childCount = parent.childCount
        // With fewer than two children there is no inner row to mark.
        if (childCount < 2) {
            return
        }

        val dividerHeight = divider.intrinsicHeight
        var childTop: Int
        var childBottom: Int

        val left = startInset
        val right = parent.width - endInset

        // Covers indices 1 through childCount-2. With 4 children, children 1 and 2 get dividers,
        // and with 2 children the range 1..0 is empty.
        for(i in 1..childCount-2) {
            val child = parent.getChildAt(i)
            // onDrawOver paints after the children, so the divider overlays the row's own bottom
            // pixels and takes no extra space.
            childTop = child.bottom - dividerHeight
            childBottom = child.bottom

            divider.setBounds(left, childTop, right, childBottom)
            divider.draw(c)
        }
    }
}
