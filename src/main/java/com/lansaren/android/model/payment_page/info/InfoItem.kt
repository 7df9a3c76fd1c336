/*
 * InfoItem is a PaymentRow that also carries a url. It extends each of the three read and write
 * paths so that url follows the base fields. It shares the enabled and getPrice accessors used by
 * the gift rows.
 */
package com.lansaren.android.model.payment_page.info

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.lansaren.android.model.payment_page.PaymentRow
import com.lansaren.android.util.JsonHelper

/**
 * Link to a help or rules page, opened in WebViewActivity.
 */
class InfoItem() : PaymentRow() {
    val enabled get() = isAvailable

    fun getPrice(context: Context) = getActionText(context)

    var url = ""

    override fun readFromJson(jsonObject: JsonObject) {
        super.readFromJson(jsonObject)
        url = JsonHelper.getString(jsonObject, "url")
    }

    /**
     * url is read last because writeToParcel writes it after all of PaymentRow's fields.
     */
    override fun readFromParcel(source: Parcel) {
        super.readFromParcel(source)
        url = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(url)
    }

    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InfoItem> = object : Parcelable.Creator<InfoItem> {
            override fun createFromParcel(source: Parcel): InfoItem = InfoItem(source)
            override fun newArray(size: Int): Array<InfoItem?> = arrayOfNulls(size)
        }
    }
}
