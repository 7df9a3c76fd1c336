/*
 * A payment-page section of InviteItem rows: it hands its superclass a factory for empty rows and
 * InviteItem.CREATOR, and exposes isAvailable as isActive and getActionText as getButtonText.
 */
package com.lansaren.android.model.payment_page.invite_users

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRowSection

/**
 * Section of invite-friends entries.
 */
class InviteSection() : PaymentRowSection<InviteItem>({ InviteItem() }, InviteItem.CREATOR) {
    val isActive get() = isAvailable

    fun getButtonText(context: Context) = getActionText(context)

    // Rebuilds a parcelled section by filling an empty one through readFromParcel; CREATOR calls
    // it.
    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InviteSection> = object : Parcelable.Creator<InviteSection> {
            override fun createFromParcel(source: Parcel): InviteSection = InviteSection(source)
            override fun newArray(size: Int): Array<InviteSection?> = arrayOfNulls(size)
        }
    }
}
