/*
 * Reads and writes the cached user and level rows through the content resolver rather than the
 * database directly. A level row is keyed by the user's email, which is read back from the stored
 * user row, so a user must be saved before its level can be.
 */
package com.lansaren.android.data.database

import android.content.Context
import com.lansaren.android.model.user.Level
import com.lansaren.android.model.user.User

/**
 * Cache storage for basic user information like id, email and level, backed by the
 * content resolver.
 */
class LocalUserRepository(private val context: Context) {

    fun saveLevel(level: Level?) {
        if (level == null) return

        // Takes the email from the first user row; if no user row exists, the level is silently
        // dropped.
        val email = readUserEmail()
        if (email != null) {
            val values = level.toContentValues(email)

            context.contentResolver.insert(
                DailySkinsContract.LevelColumns.contentUri,
                values
            )
        }
    }

    private fun readUserEmail(): String? {
        var email: String? = null

        val cursor = context.contentResolver.query(
            DailySkinsContract.UserColumns.contentUri, null, null, null, null
        )

        if (cursor != null && cursor.moveToFirst()) {
            email = cursor.getString(cursor.getColumnIndex(DailySkinsContract.UserColumns.emailColumn))
            cursor.close()
        } else {
            cursor?.close()
        }

        return email
    }

    fun loadLevel(): Level? {
        var level: Level? = null
        val cursor = context.contentResolver
            .query(DailySkinsContract.LevelColumns.contentUri, null, null, null, null)

        // Only the first level row is read, and the schema allows at most one row per email.
        if (cursor != null && cursor.moveToFirst()) {
            level = Level(cursor)
            cursor.close()
        } else {
            cursor?.close()
        }

        return level
    }

    fun clearUserData() {
        context.contentResolver.delete(DailySkinsContract.UserColumns.contentUri, null, null)
        context.contentResolver.delete(DailySkinsContract.LevelColumns.contentUri, null, null)
    }

    fun saveUser(user: User) {
        val values = user.toContentValues()

        // Inserting the user first is what lets the following saveLevel find an email.
        context.contentResolver
            .insert(DailySkinsContract.UserColumns.contentUri, values)

        // fill user email for level record
        saveLevel(user.level)
    }
}
