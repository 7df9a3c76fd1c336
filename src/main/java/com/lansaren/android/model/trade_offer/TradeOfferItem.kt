package com.lansaren.android.model.trade_offer

import android.content.Context
import com.pubgskins.android.R
import com.lansaren.android.util.ViewUtils

class TradeOfferItem {
    var position: Int = 0
    var quantity: Int = 0
    var title: String? = null
    var subtitle: String? = null
    var description: String? = null
    var actionText: String? = null
    var expiresAt: Long = 0

    fun formatActionText(context: Context): String {
        val inactiveText = context.getString(R.string.format_button_action_name,
                actionText, ViewUtils.formatTime(context, expiresAt))
        // An expiresAt of 0 means no expiry, so the bare action text is shown, or an empty string
        // when it is null.
        return if (expiresAt == 0L) {
            actionText ?: ""
        } else {
            inactiveText
        }
    }
}
