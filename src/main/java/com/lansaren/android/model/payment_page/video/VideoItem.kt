/*
 * Models one rewarded-video offer on the payment page: its name, point value, texts, video
 * provider and a wait time before it can be used. Its fields are filled from a JSON object through
 * readFromJson, from constructor defaults, or from a Parcel. writeToParcel emits them in the same
 * order that the Parcel constructor reads them back. An item counts as available, and shows only
 * its bare action name, while availableAfter is 0.
 */
package com.lansaren.android.model.payment_page.video

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.VideoItemType
import com.lansaren.android.util.JsonHelper
import com.lansaren.android.util.ViewUtils

class VideoItem(
    name: String = "",
    points: Int = 1,
    title: String = "",
    description: String = "",
    actionName: String = "",
    videoType: VideoItemType = VideoItemType.VUNGLE,
    availableAfter: Long = 0L
) : Parcelable, PaymentItem {
    /**
     * This is the wait time before the item can be used, and 0 means it is available now.
     * readFromJson never touches it, so it keeps whatever the constructor set.
     */
    private var availableAfter: Long = availableAfter

    private var points: Int = points
    private var title: String = title
    private var description: String = description
    private var actionName: String = actionName
    private var name: String = name
    private var videoType = videoType

    override fun getTitle() = title
    fun getDescription() = description
    fun getPoints() = points

    fun isAvailable() = availableAfter == 0L

    fun getVideoType() = videoType

    fun readFromJson(jsonObject: JsonObject) {
        name = JsonHelper.getString(jsonObject, "name")
        // A missing points value reads as 0 here, while the constructor default is 1.
        points = JsonHelper.getInt(jsonObject, "points") ?: 0
        title = JsonHelper.getString(jsonObject, "title")
        description = JsonHelper.getString(jsonObject, "description")
        actionName = JsonHelper.getString(jsonObject, "action_name")
        // The item's name selects its video provider, ignoring case
        val typeName = JsonHelper.getString(jsonObject, "name")
        // Example: a name of "vungle" matches VUNGLE, and a name that matches no constant also
        // falls back to VUNGLE.
        videoType = VideoItemType.values().firstOrNull { it.name.equals(typeName, true) } ?: VideoItemType.VUNGLE
    }

    fun getActionText(context: Context): String {
        // Both texts are built on every call. With availableAfter 0 the result is actionName
        // alone; otherwise the format resource combines actionName with the formatted wait time.
        val inactiveText = context.getString(R.string.format_button_action_name, actionName, ViewUtils.formatTime(context, availableAfter))
        return if (availableAfter == 0L)
            actionName
        else
            inactiveText
    }

    // Parcelable
    constructor(source: Parcel) : this() {
        // Reads must follow writeToParcel's order exactly: name, points, title, description,
        // actionName, availableAfter, then the provider ordinal.
        name = source.readString()
        points = source.readInt()
        title = source.readString()
        description = source.readString()
        actionName = source.readString()
        availableAfter = source.readLong()
        // The provider travels as its enum ordinal, so reordering VideoItemType changes what a
        // parcel reads back. An out-of-range ordinal throws.
        videoType = VideoItemType.values()[source.readInt()]
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeInt(points)
        writeString(title)
        writeString(description)
        writeString(actionName)
        writeLong(availableAfter)
        writeInt(videoType.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
            override fun createFromParcel(source: Parcel): VideoItem = VideoItem(source)
            override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
        }
    }
}
