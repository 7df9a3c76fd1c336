/*
 * A case-details skin entry that can be written to and rebuilt from an Android Parcel. The title
 * and subtitle getters read imagePath and skinName on every access, so they store nothing of their
 * own. CREATOR.createFromParcel hands the parcel to the secondary constructor, which must read the
 * six fields in the order writeToParcel wrote them.
 */
package com.lansaren.android.model.case_details

import android.os.Parcel
import android.os.Parcelable

class CaseDetailsCSGOSkin() : CaseDetailsSkin, CaseDetailsItem, Parcelable {

    /**
     * The title and subtitle of CaseDetailsSkin map onto imagePath and skinName.
     */
    override val title: String?
        get() = imagePath

    override val subtitle: String?
        get() = skinName

    var imagePath: String = ""
    var slot: String = ""
    var quality: QualityGrade = QualityGrade.DEFAULT
    var skinName: String = ""
    var sortOrder: Int = 0
    var wear: String? = null

    /**
     * Reads must follow writeToParcel's order exactly: sortOrder, imagePath, slot, quality, wear,
     * skinName.
     */
    constructor(parcel: Parcel) : this() {
        sortOrder = parcel.readInt()
        imagePath = parcel.readString()
        slot = parcel.readString()
        // quality travels as its enum ordinal, so reordering QualityGrade constants changes what
        // existing parcels decode to, and an ordinal outside values() throws.
        quality = QualityGrade.values()[parcel.readInt()]
        wear = parcel.readString()
        skinName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sortOrder)
        parcel.writeString(imagePath)
        parcel.writeString(slot)
        parcel.writeInt(quality.ordinal)
        parcel.writeString(wear)
        parcel.writeString(skinName)
    }

    /**
     * Returns 0 because no written field is a file descriptor.
     */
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
