/*
 * Builds styled CharSequences from plain or spannable text. Every range is clamped to the text
 * before spans are set, so out-of-range indexes shorten a span instead of throwing.
 * colorPrefixBoldRest and underlineFrom style the object they are given and return it, while the
 * String variants return a new SpannableString.
 */
package com.lansaren.android.util

import android.graphics.Typeface
import android.os.Build
import android.support.annotation.ColorInt
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

/**
 * Builds styled texts. Ranges are clamped to the text, so an index of -1 (a missing space)
 * means "from the start" or "to the end".
 */
class TextStyler {

    fun colorPrefixBoldRest(split: Int, text: SpannableString, @ColorInt color: Int): CharSequence {
        // For a 10-character text, split 4 colors 0..4 and bolds 4..10; split -1 colors nothing
        // and bolds the whole text.
        val at = split.coerceIn(0, text.length)
        text.setSpan(ForegroundColorSpan(color), 0, at, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(StyleSpan(Typeface.BOLD), at, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    fun underlineFrom(text: SpannableStringBuilder, start: Int): CharSequence {
        // A start of -1 underlines the whole text, and a start past the end underlines nothing.
        text.setSpan(UnderlineSpan(), start.coerceIn(0, text.length), text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    fun boldRange(text: String, start: Int, end: Int): CharSequence =
            span(text, start, end, StyleSpan(Typeface.BOLD))

    fun colorAndBoldRange(text: String, @ColorInt color: Int, start: Int, end: Int): CharSequence =
            span(text, start, end, StyleSpan(Typeface.BOLD), ForegroundColorSpan(color))

    fun colorAfterSeparator(@ColorInt color: Int, text: String, separator: String): CharSequence {
        val index = text.indexOf(separator)
        // For "Balance: 500" with separator ": " the index is 7, so digits 9..12 are colored;
        // without the separator the text is returned unstyled.
        return if (index < 0) text else span(text, index + separator.length, text.length, ForegroundColorSpan(color))
    }

    /**
     * From API 24 (N) the mode flag is required; FROM_HTML_MODE_LEGACY keeps the older
     * single-argument behaviour.
     */
    @Suppress("DEPRECATION")
    fun fromHtml(html: String): CharSequence =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(html)

    private fun span(text: String, start: Int, end: Int, vararg spans: Any): CharSequence {
        val from = start.coerceIn(0, text.length)
        // A negative end means "to the end". For "abcdef", start 2 and end -1 give 2..6, and end 1
        // is raised to from, giving an empty range at 2.
        val to = if (end < 0) text.length else end.coerceIn(from, text.length)
        val result = SpannableString(text)
        spans.forEach { result.setSpan(it, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return result
    }
}
