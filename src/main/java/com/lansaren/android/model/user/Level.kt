/*
 * Holds a user's level and experience, filled from a JSON response, from a database cursor row or
 * from a Parcel. Only value, currentExperience and maxExperience are stored in the database.
 * toContentValues writes those three with the owner's email, and the Cursor constructor reads the
 * same three, so experienceChanged and bonusPoints stay 0 for a level loaded from a row. The
 * Parcel form carries all five fields.
 */
package com.lansaren.android.model.user

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.lansaren.android.data.database.DailySkinsContract
import com.lansaren.android.util.JsonHelper

class Level() : Parcelable {
    var value: Int = 0; private set
    var currentExperience: Int = 0; private set
    var maxExperience: Int = 0; private set
    var experienceChanged: Int = 0; private set
    var bonusPoints: Int = 0; private set

    /**
     * Each column is looked up by name, so the cursor must already be positioned on a row that has
     * these columns.
     */
    constructor(cursor: Cursor) : this() {
        value = cursor.getInt(cursor.getColumnIndex(DailySkinsContract.LevelColumns.valueColumn))
        currentExperience = cursor.getInt(cursor.getColumnIndex(DailySkinsContract.LevelColumns.currentXpColumn))
        maxExperience = cursor.getInt(cursor.getColumnIndex(DailySkinsContract.LevelColumns.maxXpColumn))
    }

    fun readFromJson(jsonObject: JsonObject): Level {
        // The fields live in a nested "level" object, not at the top of jsonObject, and any
        // missing number becomes 0.
        val levelJson = JsonHelper.getJsonObject(jsonObject, "level")
        value = JsonHelper.getInt(levelJson, "value") ?: 0
        currentExperience = JsonHelper.getInt(levelJson, "current_experience") ?: 0
        maxExperience = JsonHelper.getInt(levelJson, "max_experience") ?: 0
        experienceChanged = JsonHelper.getInt(levelJson, "experience_changed") ?: 0
        bonusPoints = JsonHelper.getInt(levelJson, "bonus_points") ?: 0

        // Returning this lets a caller write Level().readFromJson(json) in one expression.
        return this
    }

    fun toContentValues(email: String): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(DailySkinsContract.LevelColumns.valueColumn, value)
        contentValues.put(DailySkinsContract.LevelColumns.currentXpColumn, currentExperience)
        contentValues.put(DailySkinsContract.LevelColumns.maxXpColumn, maxExperience)
        // Tags the row with the given email in the user email column.
        contentValues.put(DailySkinsContract.LevelColumns.userEmailColumn, email)
        return contentValues
    }

    // Parcelable
    constructor(parcel: Parcel) : this() {
        // Reads follow writeToParcel's order: value, currentExperience, maxExperience,
        // experienceChanged, bonusPoints.
        value = parcel.readInt()
        currentExperience = parcel.readInt()
        maxExperience = parcel.readInt()
        experienceChanged = parcel.readInt()
        bonusPoints = parcel.readInt()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(value)
            writeInt(currentExperience)
            writeInt(maxExperience)
            writeInt(experienceChanged)
            writeInt(bonusPoints)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Level> = object : Parcelable.Creator<Level> {
            override fun createFromParcel(source: Parcel): Level = Level(source)
            override fun newArray(size: Int): Array<Level?> = arrayOfNulls(size)
        }
    }
}
