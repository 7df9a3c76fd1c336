package com.lansaren.android.model.user

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.data.database.DailySkinsContract

/**
 * Profile of the signed-in user. Only userId and email go to the database; all other fields exist
 * only in memory and parcels.
 */
class User() : Parcelable {
    var name: String? = null; private set
    var surname: String? = null; private set
    var token: String? = null; private set
    private var email: String? = null
    var status: Int = 0; private set
    var avatarUrl: String? = null; private set
    var lastLoginTime: Long? = null; private set
    var country: String? = null; private set
    private var coins: Int = 0
    var experience: Int = 0; private set
    var userId: Int = 0; private set
    var level: Level? = null; private set

    fun setUserId(userId: Int) {
        this.userId = userId
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun setSurname(surname: String?) {
        this.surname = surname
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun setCoins(coins: Int) {
        this.coins = coins
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    fun setExperience(experience: Int) {
        this.experience = experience
    }

    fun setAvatarUrl(avatarUrl: String?) {
        this.avatarUrl = avatarUrl
    }

    fun setCountry(country: String?) {
        this.country = country
    }

    fun setLevel(level: Level?) {
        this.level = level
    }

    fun setLastLoginTime(lastLoginTime: Long?) {
        this.lastLoginTime = lastLoginTime
    }

    /**
     * Token, coins, experience and level are not part of these values and must be stored elsewhere
     * if needed.
     */
    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(DailySkinsContract.UserColumns.idColumn, userId)
        contentValues.put(DailySkinsContract.UserColumns.emailColumn, email)
        return contentValues
    }

    // Parcelable
    constructor(parcel: Parcel) : this() {
        // Fields must be read in exactly the order writeToParcel writes them.
        name = parcel.readString()
        surname = parcel.readString()
        token = parcel.readString()
        email = parcel.readString()
        status = parcel.readInt()
        avatarUrl = parcel.readString()
        // readLong always yields a value, so after unparceling lastLoginTime is never null.
        lastLoginTime = parcel.readLong()
        country = parcel.readString()
        coins = parcel.readInt()
        experience = parcel.readInt()
        userId = parcel.readInt()
        // Level's class loader is needed to rebuild the nested parcelable. A null level is written
        // and read back as null.
        level = parcel.readParcelable(Level::class.java.classLoader)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            writeString(surname)
            writeString(token)
            writeString(email)
            writeInt(status)
            writeString(avatarUrl)
            // lastLoginTime must be set before parceling; a null value throws here.
            writeLong(lastLoginTime!!)
            writeString(country)
            writeInt(coins)
            writeInt(experience)
            writeInt(userId)
            writeParcelable(level, 1)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(parcel: Parcel) = User(parcel)
            override fun newArray(size: Int) = arrayOfNulls<User>(size)
        }
    }
}
