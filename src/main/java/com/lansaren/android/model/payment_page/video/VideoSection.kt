/*
 * Models a group of rewarded-video items on the payment page, with its own texts, points, position
 * and wait time. readFromJson fills the section's fields first and then builds one VideoItem for
 * each element of the JSON "items" array, passing the section's availableAfter into each item. The
 * grouped flag decides whether the page sees the section as a single entry or sees its items one
 * by one. The whole section, items included, round-trips through a Parcel, with reads in the same
 * order as writes.
 */
package com.lansaren.android.model.payment_page.video

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.PaymentSection
import com.lansaren.android.util.JsonHelper
import com.lansaren.android.util.ViewUtils

class VideoSection(
    position: Int = 0,
    availableAfter: Long = 0L,
    grouped: Boolean = false,
    title: String = "",
    description: String = "",
    actionName: String = "",
    points: Int = 0,
    items: MutableList<VideoItem> = ArrayList()
) : Parcelable, PaymentSection {
    private var position: Int = position
    private var availableAfter: Long = availableAfter
    private var grouped: Boolean = grouped
    /**
     * This list belongs to this section, and both readFromJson and the Parcel constructor append
     * into it.
     */
    private var items: MutableList<VideoItem> = items
    private var title: String = title
    private var description: String = description
    private var actionName: String = actionName
    private var points: Int = points

    fun readFromJson(jsonObject: JsonObject) {
        position = JsonHelper.getInt(jsonObject, "position") ?: 0
        availableAfter = JsonHelper.getLong(jsonObject, "available_after") ?: 0
        grouped = JsonHelper.getBoolean(jsonObject, "grouped")
        title = JsonHelper.getString(jsonObject, "title")
        description = JsonHelper.getString(jsonObject, "description")
        actionName = JsonHelper.getString(jsonObject, "action_name")
        // A missing points value reads as 1 here, unlike the constructor default of 0.
        points = JsonHelper.getInt(jsonObject, "points") ?: 1

        // availableAfter is assigned above before the items are built, so each item gets the value
        // from this same JSON. New items are appended to whatever the list already holds, so a
        // second call adds them again.
        val jsonArray = JsonHelper.getJsonArray(jsonObject, "items")
        jsonArray?.map { jsonElement -> jsonElement.asJsonObject }?.forEach {
            // Items share the section's availability
            val item = VideoItem(availableAfter = availableAfter)
            item.readFromJson(it)
            items.add(item)
        }
    }

    /**
     * Holds one provider per item, in item order, with duplicates kept.
     */
    fun getVideoTypes() = items.map { it.getVideoType() }.toCollection(ArrayList())

    /**
     * Returns a fresh list, so a caller that changes it does not change this section's items.
     */
    override fun getItems(): List<PaymentItem> {
        val paymentItems: ArrayList<PaymentItem> = ArrayList()
        paymentItems.addAll(items)
        return paymentItems
    }

    /**
     * Example: a grouped section with three items yields a one-element list holding the section
     * itself, while an ungrouped one yields the three items.
     */
    override fun getVisibleItems(): List<PaymentItem> {
        val paymentItems = ArrayList<PaymentItem>()
        if (grouped)
            paymentItems.add(this)
        else
            paymentItems.addAll(items)
        return paymentItems
    }

    override fun hasItems() = items.isNotEmpty()
    override fun getTitle() = title
    fun getDescription() = description
    fun getPoints() = points
    fun isAvailable() = availableAfter == 0L

    fun getActionText(context: Context): String {
        val inactiveText = context.getString(R.string.format_button_action_name, actionName, ViewUtils.formatTime(context, availableAfter))
        // With availableAfter 0 the result is actionName alone; otherwise the format resource
        // joins actionName with the formatted wait time.
        return if (availableAfter == 0L)
            actionName
        else
            inactiveText
    }

    // Parcelable
    constructor(parcel: Parcel) : this() {
        position = parcel.readInt()
        availableAfter = parcel.readLong()
        // grouped travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        grouped = parcel.readByte() != 0.toByte()
        // The items list is read fourth, matching the place of writeTypedList in writeToParcel.
        parcel.readTypedList(items, VideoItem.CREATOR)
        title = parcel.readString()
        description = parcel.readString()
        actionName = parcel.readString()
        points = parcel.readInt()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(position)
        writeLong(availableAfter)
        writeByte((if (grouped) 1 else 0).toByte())
        writeTypedList(items)
        writeString(title)
        writeString(description)
        writeString(actionName)
        writeInt(points)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoSection> = object : Parcelable.Creator<VideoSection> {
            override fun createFromParcel(source: Parcel): VideoSection = VideoSection(source)
            override fun newArray(size: Int): Array<VideoSection?> = arrayOfNulls(size)
        }
    }
}
