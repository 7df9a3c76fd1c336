/*
 * Drives DatabaseProvider through the ContentResolver on the user and level URIs from
 * DailySkinsContract. It checks insert, query, update and delete, the refusal of an unknown path,
 * and that a user saved through UserRepository is read back by a new provider. emails collects the
 * email column of every user row in cursor order.
 */
package com.lansaren.android.data.database

import android.content.ContentValues
import android.net.Uri
import com.lansaren.android.TestSupport
import com.lansaren.android.data.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val users = DailySkinsContract.UserColumns.contentUri
    private val levels = DailySkinsContract.LevelColumns.contentUri

    /**
     * moveToNext returning false yields null, which ends generateSequence. use closes the cursor
     * even if reading fails.
     */
    private fun emails(): List<String> = resolver.query(users, null, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndex("email")) else null }.toList()
    }

    @Test
    fun userAndLevelRowsGoThroughTheContentResolver() {
        val user = ContentValues().apply { put("_id", 7); put("email", "a@example.com") }
        // Insert returns the table URI itself, not a URI with the row id appended.
        assertEquals(users, resolver.insert(users, user))
        // The same id and email replaces the row; another email under the id adds one.
        resolver.insert(users, user)
        resolver.insert(users, ContentValues().apply { put("_id", 7); put("email", "b@example.com") })
        assertEquals(listOf("a@example.com", "b@example.com"), emails())

        assertEquals(1, resolver.update(users, ContentValues().apply { put("email", "c@example.com") },
            "email = ?", arrayOf("b@example.com")))
        assertEquals(listOf("a@example.com", "c@example.com"), emails())

        val level = ContentValues().apply { put("value", 2); put("current_xp", 30); put("max_xp", 200); put("user_email", "a@example.com") }
        resolver.insert(levels, level)
        // apply changes the same ContentValues, so this is level 3 for the same email. The query
        // shows one row holding 3, meaning the second insert replaced the first.
        resolver.insert(levels, level.apply { put("value", 3) })
        resolver.query(levels, arrayOf("value"), null, null, null)!!.use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals(3, c.getInt(0))
        }

        // Deleting users with no selection removes both rows and reports 2. Levels are deleted
        // separately.
        assertEquals(2, resolver.delete(users, null, null))
        assertEquals(1, resolver.delete(levels, "user_email = ?", arrayOf("a@example.com")))
        assertEquals(emptyList<String>(), emails())
    }

    @Test
    fun unknownPathIsRefused() {
        val unknown = Uri.parse("content://${DailySkinsContract.authority}/points")
        // Insert, query, update and delete on a path the provider does not match must each throw
        // UnsupportedOperationException. The AssertionError thrown on success is not caught here,
        // so it fails the test.
        for (call in listOf<() -> Any?>(
            { resolver.insert(unknown, ContentValues().apply { put("email", "x") }) },
            { resolver.query(unknown, null, null, null, null) },
            { resolver.update(unknown, ContentValues(), null, null) },
            { resolver.delete(unknown, null, null) }
        )) {
            try {
                call()
                throw AssertionError("$unknown was accepted")
            } catch (expected: UnsupportedOperationException) {
            }
        }
    }

    @Test
    fun savedUserAndLevelAreReadBackAfterRestart() {
        TestSupport.startServer()
        val account = TestSupport.signIn("saved@example.com")
        account.level = 4
        account.experience = 120
        val repository = UserRepository(app)
        // Signing in stores only the token, so before saveUser no level is stored locally.
        assertNull(repository.getLevel())

        repository.saveUser(repository.getUser().blockingGet())

        // A new provider over the same database file, as after the process restarts.
        Robolectric.setupContentProvider(DatabaseProvider::class.java, DailySkinsContract.authority)
        val level = UserRepository(app).getLevel()!!
        // The saved level 4 with 120 xp reads back with a maximum of 400, as the server reported
        // it.
        assertEquals(listOf(4, 120, 400), listOf(level.value, level.currentExperience, level.maxExperience))
        assertEquals(listOf("saved@example.com"), emails())
        assertEquals(account.token, UserRepository(app).getStoredToken())

        UserRepository(app).clearCache()
        // clearCache removes the stored level, so a fresh repository finds none.
        assertNull(UserRepository(app).getLevel())
    }
}
