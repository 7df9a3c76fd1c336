/*
 * One invite-friends row of the payment page, adding two aliases over its PaymentRow state:
 * isActive reads isAvailable and getButtonText returns getActionText. The Parcel constructor
 * starts from an empty row and lets readFromParcel fill it, and CREATOR uses it.
 */
package com.lansaren.android.model.payment_page.invite_users

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRow

/**
 * Invite-friends entry.
 */
class InviteItem() : PaymentRow() {
    val isActive get() = isAvailable

    fun getButtonText(context: Context) = getActionText(context)

    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InviteItem> = object : Parcelable.Creator<InviteItem> {
            override fun createFromParcel(source: Parcel): InviteItem = InviteItem(source)
            override fun newArray(size: Int): Array<InviteItem?> = arrayOfNulls(size)
        }
    }
}
