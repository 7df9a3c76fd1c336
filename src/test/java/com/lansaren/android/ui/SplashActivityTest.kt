/*
 * Launches SplashActivity and checks where it routes the user: to the tutorial when no token is
 * stored, and to MainActivity once a token is stored.
 */
package com.lansaren.android.ui

import com.lansaren.android.TestSupport
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.tutorial.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Splash must finish itself during setup. The class of the intent it started decides which
     * route was taken.
     */
    private fun launchAndFollow(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun withoutStoredTokenOpensTutorial() {
        assertEquals(TutorialActivity::class.java.name, launchAndFollow())
    }

    @Test
    fun withStoredTokenOpensMain() {
        TestSupport.startServer()
        TestSupport.signIn()
        assertEquals(MainActivity::class.java.name, launchAndFollow())
    }
}
