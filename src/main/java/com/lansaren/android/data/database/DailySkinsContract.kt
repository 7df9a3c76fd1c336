/*
 * Defines the content URI authority, the two path segments and the column names that the provider,
 * the database helper and the repository share. Each path segment equals the name of its table, so
 * the provider's matcher can register paths straight from the table names.
 */
package com.lansaren.android.data.database

import android.net.Uri
import android.provider.BaseColumns

class DailySkinsContract {

    companion object {
        val authority = "com.pubgskins.android.databaseprovider"

        val baseContentUri: Uri = Uri.parse("content://" + authority)

        val pathUser = "user"

        val pathLevel = "level"
    }

    object LevelColumns : BaseColumns {
        val contentUri: Uri = baseContentUri.buildUpon().appendPath(pathLevel).build()

        val valueColumn = "value"
        val currentXpColumn = "current_xp"
        val maxXpColumn = "max_xp"
        val userEmailColumn = "user_email"
    }

    object UserColumns : BaseColumns {
        /**
         * User email
         */
        val emailColumn = "email"
        val contentUri: Uri = baseContentUri.buildUpon().appendPath(pathUser).build()
        /**
         * User ID
         */
        val idColumn = BaseColumns._ID
    }
}
