/*
 * Exposes the two cached tables through a content provider. A URI's path is matched to a numeric
 * code, the code to a table name, and every operation runs against the single writable database
 * opened in onCreate. Query, update and delete hand the table and the caller's selection to a
 * QueryBuilder, while insert goes straight to SQLite. Insert, update and delete notify observers
 * of the URI, and each returned cursor is registered on that URI so it sees those changes.
 */
package com.lansaren.android.data.database

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import timber.log.Timber

/**
 * Content provider over the local SQLite database that caches user and level data.
 */
class DatabaseProvider : ContentProvider() {

    private lateinit var database: SQLiteDatabase
    val userCode = 66
    val levelCode = 67

    /**
     * Built lazily and read by the URI matcher, so adding a table here also registers its path.
     */
    private val tables by lazy {
        mapOf(
            userCode to DailySkinsDatabase.TableNames.userTable,
            levelCode to DailySkinsDatabase.TableNames.levelTable
        )
    }

    private val uriMatcher by lazy {
        val matcher = UriMatcher(UriMatcher.NO_MATCH)
        for (code in tables.keys) {
            matcher.addURI(
                DailySkinsContract.authority,
                tables[code],
                code
            )
        }

        matcher
    }

    override fun getType(uri: Uri) = typeOf(uri)

    override fun onCreate(): Boolean {
        database = DailySkinsDatabase(context!!).writableDatabase
        return true
    }

    // No MIME types are provided
    fun typeOf(uri: Uri): Nothing? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        Timber.d("insert: $uri, values= $values")
        // An unknown path yields UriMatcher.NO_MATCH, which is not a key in tables, so the lookup
        // is null and the insert is rejected.
        val code = uriMatcher.match(uri)
        val table = tables[code]
            ?: throw UnsupportedOperationException("Insert Uri not matched: $uri")

        // insertOrThrow raises on a failed insert, but a duplicate unique key does not fail,
        // because both tables replace the conflicting row.
        database.insertOrThrow(table, null, values)

        context!!.contentResolver.notifyChange(uri, null)
        return uri
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        Timber.d("query:$uri")
        val builder =
            buildQuery(uri).setSelection(selection, selectionArgs)
        val cursor = builder.query(
            database,
            projection, sortOrder
        )

        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        Timber.d("update: $uri, values= $values")
        val builder = buildQuery(uri).setSelection(selection, selectionArgs)

        val count = builder.update(database, values)

        context!!.contentResolver.notifyChange(uri, null)

        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        Timber.d("delete: $uri")
        val builder = buildQuery(uri).setSelection(selection, selectionArgs)

        val count = builder.delete(database)

        context!!.contentResolver.notifyChange(uri, null)

        return count
    }

    private fun buildQuery(uri: Uri): QueryBuilder {
        val builder = QueryBuilder()

        val code = uriMatcher.match(uri)
        val table =
            tables[code] ?: throw UnsupportedOperationException("Uri not matched for query builder: $uri")

        return builder.table(table)
    }

}
