/*
 * Holds a table name and an optional WHERE clause with its arguments, set by chained calls. It
 * then runs a query, update or delete with them on a given SQLiteDatabase.
 */
package com.lansaren.android.data.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * One table with an optional selection, run as a query, update or delete.
 */
class QueryBuilder {
    /**
     * Empty until table() is called, so table() must come before any query, update or delete.
     */
    private var table: String = ""
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun table(name: String): QueryBuilder = apply { table = name }

    /**
     * A null selection makes update and delete affect every row of the table.
     */
    fun setSelection(selection: String?, args: Array<String>?): QueryBuilder = apply {
        this.selection = selection
        selectionArgs = args
    }

    /**
     * No GROUP BY or HAVING is passed; the caller owns and must close the returned Cursor.
     */
    fun query(db: SQLiteDatabase, projection: Array<String>?, sortOrder: String?): Cursor =
        db.query(table, projection, selection, selectionArgs, null, null, sortOrder)

    fun update(db: SQLiteDatabase, values: ContentValues?): Int = db.update(table, values, selection, selectionArgs)

    fun delete(db: SQLiteDatabase): Int = db.delete(table, selection, selectionArgs)
}
