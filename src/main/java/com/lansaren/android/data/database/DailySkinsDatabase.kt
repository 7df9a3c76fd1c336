/*
 * Opens the app's SQLite file and creates the user and level tables from SQL built out of the
 * contract's column names. Both tables declare UNIQUE constraints with ON CONFLICT REPLACE, so
 * inserting a row whose key already exists overwrites the old row instead of failing. The SQL
 * strings are instance fields set at construction, while onCreate runs only later, when the
 * database is first opened.
 */
package com.lansaren.android.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DailySkinsDatabase(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, SCHEMA_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(userTableSql)
        db.execSQL(levelTableSql)
    }

    /**
     * Any version change drops both tables and recreates them, so cached user and level rows are
     * lost rather than migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS " + TableNames.levelTable)
        db.execSQL("DROP TABLE IF EXISTS " + TableNames.userTable)
        onCreate(db)
    }

    object TableNames {

        val userTable = "user"

        val levelTable = "level"
    }

    companion object {

        private val DATABASE_NAME = "dailyskins.db"

        /**
         * Bump this if the schema was changed
         */
        private val SCHEMA_VERSION = 1
    }

    private val userTableSql =
        "CREATE TABLE IF NOT EXISTS " + TableNames.userTable + " (" + DailySkinsContract.UserColumns.idColumn +
                " INTEGER, " + DailySkinsContract.UserColumns.emailColumn +
                " TEXT, " +
                "UNIQUE (" + DailySkinsContract.UserColumns.idColumn + ", " + DailySkinsContract.UserColumns.emailColumn + ")" +
                " ON CONFLICT REPLACE);"

    /**
     * Allows one level row per email: saving level values twice for the same email leaves only the
     * second set.
     */
    private val levelTableSql =
        "CREATE TABLE IF NOT EXISTS " + TableNames.levelTable + " (" + DailySkinsContract.LevelColumns.valueColumn +
                " INTEGER, " + DailySkinsContract.LevelColumns.currentXpColumn +
                " INTEGER, " + DailySkinsContract.LevelColumns.maxXpColumn +
                " INTEGER, " + DailySkinsContract.LevelColumns.userEmailColumn +
                " TEXT, UNIQUE (" +
                DailySkinsContract.LevelColumns.userEmailColumn + ") ON CONFLICT REPLACE);"
}
