/*
 * DailySection is a section of DailyItem rows, made by the lambda and unparcelled with
 * DailyItem.CREATOR. It offers the same short accessors for its own inherited fields, so a grouped
 * section can show its title, points and button.
 */
package com.lansaren.android.model.payment_page.daily

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRowSection

/**
 * Section of daily bonus entries.
 */
class DailySection() : PaymentRowSection<DailyItem>({ DailyItem() }, DailyItem.CREATOR) {
    fun points() = points
    fun title() = getTitle()
    fun description() = description
    fun enabled() = isAvailable
    fun buttonText(context: Context) = getActionText(context)

    // Restores the base fields, then the grouped flag and the items.
    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DailySection> = object : Parcelable.Creator<DailySection> {
            override fun createFromParcel(source: Parcel): DailySection = DailySection(source)
            override fun newArray(size: Int): Array<DailySection?> = arrayOfNulls(size)
        }
    }
}
