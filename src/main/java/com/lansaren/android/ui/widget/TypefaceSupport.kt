package com.lansaren.android.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.pubgskins.android.R

/**
 * Fonts and text sizes set from layout attributes (R.styleable.TypefaceSupport). The typeface ids
 * are the customTypeface enum: 0 regular, 1 bold, 2 medium, 3 light.
 */
interface TypefaceSupport {

    /**
     * Without customTypeface the layout's android:textStyle is kept.
     */
    fun loadTypeface(context: Context, attrs: AttributeSet): Typeface? {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceSupport)
        val typefaceId = array.getInt(R.styleable.TypefaceSupport_customTypeface, -1)
        array.recycle()
        return if (typefaceId == -1) {
            Typeface.defaultFromStyle(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL))
        } else {
            loadTypeface(context, typefaceId)
        }
    }

    /**
     * Returns null for an unknown id, which leaves the default font.
     */
    fun loadTypeface(context: Context, typefaceId: Int): Typeface? = when (typefaceId) {
        0 -> Typeface.create("sans-serif", Typeface.NORMAL)
        1 -> Typeface.create("sans-serif", Typeface.BOLD)
        2 -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
        3 -> Typeface.create("sans-serif-light", Typeface.NORMAL)
        else -> null
    }

    /**
     * The customTextSize attribute in pixels, or 0 when the layout gives none.
     */
    fun getCustomTextSize(context: Context, attrs: AttributeSet): Float {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceSupport)
        val size = array.getDimension(R.styleable.TypefaceSupport_customTextSize, 0f)
        array.recycle()
        return size
    }

    fun applyTextSize(textSize: Float, view: TextView) = view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
}
