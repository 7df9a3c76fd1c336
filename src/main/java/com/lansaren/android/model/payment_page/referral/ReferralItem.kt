/*
 * A payment-page row with no state beyond PaymentRow; it exists so the row can be parcelled and
 * restored as a ReferralItem through CREATOR and readFromParcel.
 */
package com.lansaren.android.model.payment_page.referral

import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRow

/**
 * Shortcut to the invite-friends tab.
 */
class ReferralItem() : PaymentRow() {

    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReferralItem> = object : Parcelable.Creator<ReferralItem> {
            override fun createFromParcel(source: Parcel): ReferralItem = ReferralItem(source)
            override fun newArray(size: Int): Array<ReferralItem?> = arrayOfNulls(size)
        }
    }
}
