/*
 * Gives the payment page rows their shared fields, fills them from JSON and writes them to a
 * Parcel in a fixed order. PaymentRowSection builds on this: a section is itself a row that also
 * owns child rows of one type. The children are made by the newItem factory from "items" and
 * restored with itemCreator. The section copies its available_after to every child, and
 * getVisibleItems decides whether the section or its children are listed. A subclass that adds
 * fields must override readFromJson, readFromParcel and writeToParcel together, calling super
 * first.
 */
package com.lansaren.android.model.payment_page

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.pubgskins.android.R
import com.lansaren.android.util.JsonHelper
import com.lansaren.android.util.ViewUtils

/**
 * Fields shared by the payment rows, read from JSON and parcelled as VideoItem does. "name" names
 * the item's network or product. A row is available when availableAfter (seconds) is 0.
 */
abstract class PaymentRow() : PaymentItem, Parcelable {
    var name = ""
    var points = 0
    var description = ""
    /**
     * readFromJson never sets this field; a section sets it, both on itself and on each child.
     */
    var availableAfter = 0L
    private var title = ""
    private var actionName = ""

    val isAvailable get() = availableAfter == 0L

    override fun getTitle() = title

    /**
     * When the row is available, this is just the action name. Otherwise the action name and
     * ViewUtils.formatTime of availableAfter fill the format_button_action_name string.
     */
    fun getActionText(context: Context): String =
        if (isAvailable) actionName
        else context.getString(R.string.format_button_action_name, actionName, ViewUtils.formatTime(context, availableAfter))

    open fun readFromJson(jsonObject: JsonObject) {
        name = JsonHelper.getString(jsonObject, "name")
        points = JsonHelper.getInt(jsonObject, "points") ?: 0
        title = JsonHelper.getString(jsonObject, "title")
        description = JsonHelper.getString(jsonObject, "description")
        actionName = JsonHelper.getString(jsonObject, "action_name")
    }

    // Parcelable: read in the order writeToParcel writes
    protected open fun readFromParcel(source: Parcel) {
        name = source.readString()
        points = source.readInt()
        description = source.readString()
        availableAfter = source.readLong()
        title = source.readString()
        actionName = source.readString()
    }

    override fun describeContents() = 0

    /**
     * The order here must match readFromParcel field by field, or every later field is read
     * misaligned.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeInt(points)
        writeString(description)
        writeLong(availableAfter)
        writeString(title)
        writeString(actionName)
    }
}

/**
 * Section of rows of one kind, read as VideoSection is: its items share its availability, and a
 * grouped section is listed as one row in their place.
 */
abstract class PaymentRowSection<T : PaymentRow>(
    private val newItem: () -> T,
    private val itemCreator: Parcelable.Creator<T>
) : PaymentRow(), PaymentSection {
    private var grouped = false
    private val items = ArrayList<T>()

    override fun readFromJson(jsonObject: JsonObject) {
        super.readFromJson(jsonObject)
        // A missing available_after gives 0, which makes the section and all its items available.
        availableAfter = JsonHelper.getLong(jsonObject, "available_after") ?: 0
        grouped = JsonHelper.getBoolean(jsonObject, "grouped")
        JsonHelper.getJsonArray(jsonObject, "items")?.map { it.asJsonObject }?.forEach {
            items.add(newItem().apply {
                // Set before readFromJson, which leaves availableAfter untouched, so every child
                // keeps the section's wait time.
                availableAfter = this@PaymentRowSection.availableAfter
                readFromJson(it)
            })
        }
    }

    /**
     * Returns a fresh copy, so callers cannot change the section's own list.
     */
    override fun getItems(): List<PaymentItem> = ArrayList<PaymentItem>(items)

    override fun getVisibleItems(): List<PaymentItem> = if (grouped) listOf(this) else getItems()

    override fun hasItems() = items.isNotEmpty()

    override fun readFromParcel(source: Parcel) {
        super.readFromParcel(source)
        // Stored as one byte, 1 for true and 0 for false; the parent's fields come first because
        // super.writeToParcel wrote them first.
        grouped = source.readByte() != 0.toByte()
        // Uses itemCreator, which must build the same type T that newItem creates.
        source.readTypedList(items, itemCreator)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte((if (grouped) 1 else 0).toByte())
        dest.writeTypedList(items)
    }
}
