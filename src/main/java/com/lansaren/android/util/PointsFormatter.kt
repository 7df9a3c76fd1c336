/*
 * Turns point counts into short labels with at most one decimal.
 */
package com.lansaren.android.util

import java.util.Locale

/**
 * Shortens large point counts: 950 stays "950", 1500 becomes "1.5K", 2000000 becomes "2M".
 */
object PointsFormatter {

    fun format(value: Int): String = when {
        // The sign is kept: -1500 becomes -1.5 and then "-1.5K".
        Math.abs(value) >= 1_000_000 -> short(value / 1_000_000.0, "M")
        Math.abs(value) >= 1_000 -> short(value / 1_000.0, "K")
        else -> value.toString()
    }

    /**
     * Locale.US keeps the dot as the decimal mark; 1250 gives 1.25, formats as "1.3", and 2000
     * gives "2.0", which the suffix removal turns into "2K".
     */
    private fun short(value: Double, suffix: String) =
            String.format(Locale.US, "%.1f", value).removeSuffix(".0") + suffix
}
