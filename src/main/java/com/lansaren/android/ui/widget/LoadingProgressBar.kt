/*
 * A ProgressBar whose indeterminate drawable is tinted with one app color in every constructor.
 */
package com.lansaren.android.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ProgressBar
import com.pubgskins.android.R

class LoadingProgressBar : ProgressBar {

    constructor(context: Context?) : super(context) {
        applyTint()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyTint()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyTint()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        applyTint()
    }

    private fun applyTint() {
        val color = ContextCompat.getColor(context, R.color.color_progress_bar)
        // mutate gives this bar its own drawable state, so the color filter does not reach other
        // bars that share the drawable.
        indeterminateDrawable.mutate()
        // SRC_IN keeps the drawable's shape and alpha and replaces its color.
        indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
