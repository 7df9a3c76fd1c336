package com.lansaren.android.model.case_details

import android.os.Parcel
import android.os.Parcelable

class CaseDetailsCSGOSkin() : CaseDetailsSkin, CaseDetailsItem, Parcelable {

    /**
     * The title and subtitle of CaseDetailsSkin map onto name and description.
     */
    override val title: String?
        get() = name

    override val subtitle: String?
        get() = description

    var name: String = ""
    var imageUrl: String = ""
    var quality: QualityGrade = QualityGrade.DEFAULT
    var description: String = ""
    var sortOrder: Int = 0
    var wear: String? = null

    /**
     * Reads must follow writeToParcel's order exactly: sortOrder, name, imageUrl, quality, wear,
     * description.
     */
    constructor(parcel: Parcel) : this() {
        sortOrder = parcel.readInt()
        name = parcel.readString()
        imageUrl = parcel.readString()
        // Quality travels as its ordinal, so reordering QualityGrade changes which grade a stored
        // index maps to, and an out-of-range index throws.
        quality = QualityGrade.values()[parcel.readInt()]
        wear = parcel.readString()
        description = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sortOrder)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeInt(quality.ordinal)
        parcel.writeString(wear)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CaseDetailsCSGOSkin> {
        override fun createFromParcel(parcel: Parcel): CaseDetailsCSGOSkin {
            return CaseDetailsCSGOSkin(parcel)
        }

        override fun newArray(size: Int): Array<CaseDetailsCSGOSkin?> {
            return arrayOfNulls(size)
        }
    }

}
