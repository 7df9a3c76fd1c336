/*
 * Robolectric tests of TradeUrlActivity, opened with the current trade URL in the "steamId" extra.
 * Apply sends the field's text to the test server. On success the server account stores the URL,
 * and the activity finishes with RESULT_OK, handing the URL back under "steamId". An empty field
 * is refused with a local toast and an invalid URL with the server's message. The link text opens
 * Steam's page in a Custom Tab.
 */
package com.lansaren.android.ui.main.profile.tradeUrl

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.lansaren.android.TestSupport
import com.lansaren.android.TestSupport.awaitUntil
import com.lansaren.server.Account
import com.pubgskins.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TradeUrlActivityTest {

    private val oldUrl = "https://steamcommunity.com/tradeoffer/new/?partner=1&token=old"
    private val newUrl = "https://steamcommunity.com/tradeoffer/new/?partner=1&token=new"
    private lateinit var account: Account
    private lateinit var activity: TradeUrlActivity

    @Before
    fun setUp() {
        TestSupport.startServer()
        // The default signed-in account has no trade URL, which the refusal test relies on when it
        // expects null.
        account = TestSupport.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), TradeUrlActivity::class.java).putExtra("steamId", oldUrl)
        activity = Robolectric.buildActivity(TradeUrlActivity::class.java, intent).setup().get()
    }

    private fun field() = activity.findViewById<EditText>(R.id.trade_url_et_trade_url)
    private fun apply() = activity.findViewById<View>(R.id.trade_url_btn_apply).performClick()

    @Test
    fun savedUrlIsHandedBack() {
        assertEquals(oldUrl, field().text.toString())
        field().setText(newUrl)
        apply()
        // Saving is asynchronous, so the test waits for finish before reading the server and the
        // result.
        awaitUntil { activity.isFinishing }
        assertEquals(newUrl, account.tradeUrl)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(newUrl, shadowOf(activity).resultIntent.getStringExtra("steamId"))
    }

    @Test
    fun emptyOrInvalidUrlIsRefused() {
        field().setText("")
        apply()
        // The empty check needs no wait, so it is made before any request.
        assertEquals(activity.getString(R.string.error_empty_trade_url), ShadowToast.getTextOfLatestToast())

        field().setText("https://example.com/me")
        apply()
        // This refusal comes from the server, so the test waits for the toast and then confirms
        // nothing was stored and the screen stayed open.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "This is not a valid Steam trade URL" }
        assertNull(account.tradeUrl)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun linkOpensSteamsTradeUrlPageInACustomTab() {
        activity.findViewById<View>(R.id.trade_url_tv_link).performClick()
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals(activity.getString(R.string.text_link_to_steam), tab.dataString)
        // CustomTabsIntent always puts the session extra, even without a session, so its presence
        // marks this as a Custom Tabs intent rather than a plain browser view.
        assertEquals(true, tab.hasExtra("android.support.customtabs.extra.SESSION"))
    }
}
