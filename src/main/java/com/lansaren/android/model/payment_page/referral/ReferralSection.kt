/*
 * A payment-page section of ReferralItem rows. It hands its superclass a factory for empty rows
 * and ReferralItem.CREATOR, and adds no members of its own.
 */
package com.lansaren.android.model.payment_page.referral

import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRowSection

/**
 * Section of referral shortcuts.
 */
class ReferralSection() : PaymentRowSection<ReferralItem>({ ReferralItem() }, ReferralItem.CREATOR) {

    // Fills an empty section from the Parcel through readFromParcel; CREATOR uses this.
    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReferralSection> = object : Parcelable.Creator<ReferralSection> {
            override fun createFromParcel(source: Parcel): ReferralSection = ReferralSection(source)
            override fun newArray(size: Int): Array<ReferralSection?> = arrayOfNulls(size)
        }
    }
}
