package com.lansaren.android.model.case_details

import android.os.Parcel
import android.os.Parcelable

class CaseDetailsPUBGSkin() : CaseDetailsSkin, CaseDetailsItem, Parcelable{

    override val title: String?
        get() = name

    override val subtitle: String?
        get() = imageUrl

    var name: String = ""
    var imageUrl: String = ""
    var sortOrder: Int = 0

    /**
     * Reads must follow writeToParcel's order: sortOrder, name, imageUrl.
     */
    constructor(parcel: Parcel) : this() {
        sortOrder = parcel.readInt()
        name = parcel.readString()
        imageUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sortOrder)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CaseDetailsPUBGSkin> {
        override fun createFromParcel(parcel: Parcel): CaseDetailsPUBGSkin {
            return CaseDetailsPUBGSkin(parcel)
        }

        override fun newArray(size: Int): Array<CaseDetailsPUBGSkin?> {
            return arrayOfNulls(size)
        }
    }
}
