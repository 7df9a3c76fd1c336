/*
 * A case-details skin entry with three fields that can travel through an Android Parcel. title and
 * subtitle are computed on each read from imagePath and skinName, so changing those fields changes
 * them too. The Parcel constructor, called from CREATOR.createFromParcel, reads fields back in the
 * same order writeToParcel wrote them.
 */
package com.lansaren.android.model.case_details

import android.os.Parcel
import android.os.Parcelable

class CaseDetailsPUBGSkin() : CaseDetailsSkin, CaseDetailsItem, Parcelable{

    override val title: String?
        get() = imagePath

    override val subtitle: String?
        get() = skinName

    var imagePath: String = ""
    var skinName: String = ""
    var sortOrder: Int = 0

    /**
     * Reads must follow writeToParcel's order: sortOrder, imagePath, skinName.
     */
    constructor(parcel: Parcel) : this() {
        sortOrder = parcel.readInt()
        imagePath = parcel.readString()
        skinName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sortOrder)
        parcel.writeString(imagePath)
        parcel.writeString(skinName)
    }

    /**
     * Returns 0 because no written field is a file descriptor.
     */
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
