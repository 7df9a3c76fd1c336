/*
 * A trade offer whose formatActionText chooses its label: with expiresAt 0 it returns actionText,
 * otherwise actionText combined with ViewUtils.formatTime(expiresAt) through
 * R.string.format_button_action_name.
 */
package com.lansaren.android.model.trade_offer

import android.content.Context
import com.pubgskins.android.R
import com.lansaren.android.util.ViewUtils

class TradeOfferItem {
    var id: Int = 0
    var points: Int = 0
    var imagePath: String? = null
    var name: String? = null
    var description: String? = null
    var actionText: String? = null
    var expiresAt: Long = 0

    fun formatActionText(context: Context): String {
        val inactiveText = context.getString(R.string.format_button_action_name,
                actionText, ViewUtils.formatTime(context, expiresAt))
        return if (expiresAt == 0L) {
            // A null actionText yields an empty string rather than "null".
            actionText ?: ""
        } else {
            inactiveText
        }
    }
}
