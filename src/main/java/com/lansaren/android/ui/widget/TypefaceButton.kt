/*
 * A button that, when created from XML, takes its typeface and an optional text size from its
 * attributes through TypefaceSupport; when created from a Context alone it keeps the defaults.
 */
package com.lansaren.android.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

class TypefaceButton : AppCompatButton, TypefaceSupport {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        typeface = loadTypeface(context, attrs)
        applyCustomTextSize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = loadTypeface(context, attrs)
        applyCustomTextSize(context, attrs)
    }

    private fun applyCustomTextSize(context: Context, attrs: AttributeSet) {
        val textSize = getCustomTextSize(context, attrs)
        // A size of 0 means none was set, so the inherited text size stays.
        if (textSize != 0f) {
            applyTextSize(textSize, this)
        }
    }

}
