/*
 * Shared date formatting for case-details items that hold timestamps in seconds.
 */
package com.lansaren.android.model.reward

import com.lansaren.android.model.case_details.CaseDetailsItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface DateDisplayable : CaseDetailsItem {
    // timestamp is in seconds
    fun formatDate(timestamp: Long): String {
        val sdf = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
        // Date takes milliseconds, so 86400 seconds becomes 86400000.
        val netDate = Date(timestamp * 1000)
        return sdf.format(netDate)
    }
}
