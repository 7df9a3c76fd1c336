/*
 * Holds a user's profile: names, avatar, email, points, coins, trade URL, referral code,
 * daily-points timer and an optional Level. Fields are set one by one through setters, and no
 * setter checks its value. The object is passed on by Parcel, where the constructor reads fields
 * in the order writeToParcel writes them and Level is nested as its own Parcelable. It reaches the
 * database through toContentValues.
 */
package com.lansaren.android.model.user

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.data.database.DailySkinsContract

class User() : Parcelable {
    var name: String? = null; private set
    var surname: String? = null; private set
    var avatarPath: String? = null; private set
    /**
     * email has no getter, so it leaves this class only through toContentValues and the Parcel
     * form.
     */
    private var email: String? = null
    var points: Int = 0; private set
    var tradeUrl: String? = null; private set
    var dailyPointsAvailableIn: Long? = null; private set
    var referralCode: String? = null; private set
    /**
     * coins has no getter, so only the Parcel form carries it out of this class.
     */
    private var coins: Int = 0
    var dailyPoints: Int = 0; private set
    var userId: Int = 0; private set
    /**
     * This stays null until setLevel gives it a value.
     */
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

    fun setPoints(points: Int) {
        this.points = points
    }

    fun setAvatarPath(avatarPath: String?) {
        this.avatarPath = avatarPath
    }

    fun setCoins(coins: Int) {
        this.coins = coins
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    fun setDailyPoints(dailyPoints: Int) {
        this.dailyPoints = dailyPoints
    }

    fun setTradeUrl(tradeUrl: String?) {
        this.tradeUrl = tradeUrl
    }

    fun setReferralCode(referralCode: String?) {
        this.referralCode = referralCode
    }

    fun setLevel(level: Level?) {
        this.level = level
    }

    fun setDailyPointsAvailableIn(dailyPointsAvailableIn: Long?) {
        this.dailyPointsAvailableIn = dailyPointsAvailableIn
    }

    /**
     * avatarPath, coins, dailyPoints and level are not part of these values and must be stored
     * elsewhere if needed.
     */
    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(DailySkinsContract.UserColumns.idColumn, userId)
        contentValues.put(DailySkinsContract.UserColumns.emailColumn, email)
        return contentValues
    }

    // Parcelable
    constructor(parcel: Parcel) : this() {
        // Reads must follow writeToParcel's order field for field, so a change to either side
        // needs the same change to the other.
        name = parcel.readString()
        surname = parcel.readString()
        avatarPath = parcel.readString()
        email = parcel.readString()
        points = parcel.readInt()
        tradeUrl = parcel.readString()
        // readLong always yields a value, so after unparceling dailyPointsAvailableIn is never
        // null.
        dailyPointsAvailableIn = parcel.readLong()
        referralCode = parcel.readString()
        coins = parcel.readInt()
        dailyPoints = parcel.readInt()
        userId = parcel.readInt()
        // Level's own CREATOR rebuilds the level, and Level's class loader is passed so its class
        // can be found. A level written as null reads back as null.
        level = parcel.readParcelable(Level::class.java.classLoader)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            writeString(surname)
            writeString(avatarPath)
            writeString(email)
            writeInt(points)
            writeString(tradeUrl)
            // dailyPointsAvailableIn must be set before parceling; a null value throws here.
            writeLong(dailyPointsAvailableIn!!)
            writeString(referralCode)
            writeInt(coins)
            writeInt(dailyPoints)
            writeInt(userId)
            // level is written by its own writeToParcel, nested inside this parcel.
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
