package com.lansaren.android

import android.os.Looper
import com.lansaren.android.data.api.response.AuthResponse
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.server.Account
import com.lansaren.server.ApiServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Shared test helpers: the API stand-in, a signed-in user and waiting for Rx work.
 */
object TestSupport {

    /** Starts the API stand-in (once per JVM) and resets it to its seeded state. */
    fun startServer() {
        ApiServer.start()
        ApiServer.reset()
    }

    /** Stores an account's token as the login screen does; by default a new account on the stand-in. */
    fun signIn(email: String = "player@example.com", points: Int = 0,
               account: Account = ApiServer.createUser(email, points)): Account {
        UserRepository(RuntimeEnvironment.getApplication()).saveAuthResponse(AuthResponse(account.token))
        return account
    }

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    fun awaitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
