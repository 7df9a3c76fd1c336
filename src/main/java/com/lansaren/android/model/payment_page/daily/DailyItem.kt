/*
 * DailyItem is a PaymentRow that exposes the inherited points, title, description, availability
 * and action text through short functions. It is rebuilt from a Parcel through PaymentRow's
 * readFromParcel and its CREATOR.
 */
package com.lansaren.android.model.payment_page.daily

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRow

/**
 * Daily bonus entry; the bonus itself is claimed on the main screen.
 */
class DailyItem() : PaymentRow() {
    fun points() = points
    fun title() = getTitle()
    fun description() = description
    fun enabled() = isAvailable
    fun buttonText(context: Context) = getActionText(context)

    /**
     * Starts from the empty defaults, then overwrites each field in the order writeToParcel wrote
     * them.
     */
    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DailyItem> = object : Parcelable.Creator<DailyItem> {
            override fun createFromParcel(source: Parcel): DailyItem = DailyItem(source)
            override fun newArray(size: Int): Array<DailyItem?> = arrayOfNulls(size)
        }
    }
}
