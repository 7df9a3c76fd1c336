/*
 * Robolectric tests for the sign-in screen, which drive its Facebook, VK and Steam buttons against
 * the in-process ApiServer. Each test clicks a button. runPage then builds the page that the click
 * started for a result, lets the test act on it, and feeds that page's result code and intent back
 * into the login screen the way Android would. Success is checked by assertSignedInAs, which waits
 * for the code screen to start and looks up the stored token on the server. The provider answers
 * live in static fields that setUp resets to success, so a test that wants an error or a cancel
 * overwrites them before its click.
 */
package com.lansaren.android.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import com.facebook.FacebookActivity
import com.lansaren.android.TestSupport
import com.lansaren.android.auth.SteamLoginActivity
import com.lansaren.android.data.api.error.ErrorMapper.ErrorSubType
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.main.profile.enter_code.EnterCodeActivity
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import com.lansaren.android.ui.widget.ValidateTextInputLayout
import com.lansaren.server.ApiServer
import com.pubgskins.android.R
import com.vk.sdk.VKServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * Kept so that a test can recreate the screen as a rotation does; activity must then be read
     * from it again.
     */
    private lateinit var controller: ActivityController<LoginActivity>
    private lateinit var activity: LoginActivity

    @Before
    fun setUp() {
        // The server is started before the screen is built, so any request from the screen's first
        // lifecycle calls reaches it.
        TestSupport.startServer()
        // Every test starts from success, and a test changes these static answers before its click
        // when it needs another outcome.
        FacebookActivity.answer = FacebookActivity.Answer.SUCCESS
        VKServiceActivity.answer = VKServiceActivity.Answer.SUCCESS
        VKServiceActivity.email = "vk.player@example.com"
        // setup() runs create, start and resume, so the views exist and the buttons can be clicked
        // at once.
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        activity = controller.get()
    }

    /**
     * The !! makes a view missing from the current layout fail the test at this call.
     */
    private fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()

    /** Runs the page the button opened for a result and hands its result back, as Android does. */
    private fun runPage(page: Class<out Activity>, drive: (Activity) -> Unit = {}) {
        // Takes the next queued request; checking its component makes a click that opened the
        // wrong page fail here.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(page.name, request.component!!.className)
        // The page is built from the very intent it was started with, so it sees the same extras
        // and its result can be matched back to the request.
        val pageActivity = Robolectric.buildActivity(page, request).setup().get()
        drive(pageActivity)
        // A page that has not finished has not settled its result, so delivering it would test
        // nothing.
        assertTrue(pageActivity.isFinishing)
        // receiveResult finds the request code used for this intent and calls the login screen's
        // onActivityResult with it.
        shadowOf(activity).receiveResult(request, shadowOf(pageActivity).resultCode, shadowOf(pageActivity).resultIntent)
    }

    private fun awaitStarted(page: Class<*>): Intent {
        var found: Intent? = null
        TestSupport.awaitUntil {
            // Drains the started-activity queue until it yields null or an intent of the wanted
            // class; intents for other pages taken on the way are dropped.
            found = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == page.name }
            found != null
        }
        return found!!
    }

    private fun assertSignedInAs(email: String) {
        val intent = awaitStarted(EnterCodeActivity::class.java)
        // The code screen must clear the task, so Back cannot return to the sign-in screen.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // A new repository reads the token from storage, so this checks what was saved, not what
        // the screen holds.
        val token = UserRepository(activity).getStoredToken()
        // The !! fails the test when the server knows no account for the stored token.
        assertEquals(email, ApiServer.account(token)!!.email)
    }

    /**
     * Null once the dialog is dismissed and its fragment removed, which the Back test relies on.
     */
    private fun emailDialog(): EnterEmailDialog? =
        activity.supportFragmentManager.fragments.filterIsInstance<EnterEmailDialog>().firstOrNull()

    @Test
    fun facebookSignInAsksForTheMissingEmail() {
        click(R.id.login_btn_fb)
        runPage(FacebookActivity::class.java)
        // The latest dialog shown must be the progress dialog, or the cast fails.
        val progress = ShadowDialog.getLatestDialog() as ProcessProgressDialog
        assertTrue(progress.isShowing)

        // A new Facebook account gives no email: the API answers email_blank and the dialog asks for one.
        TestSupport.awaitUntil { emailDialog()?.dialog?.isShowing == true }
        assertFalse(progress.isShowing)
        val dialog = emailDialog()!!.dialog!!
        val input = dialog.findViewById<ValidateTextInputLayout>(R.id.enter_email_til_email)!!
        input.editText!!.setText("not an email")
        dialog.findViewById<View>(R.id.enter_email_btn_send)!!.performClick()
        // An invalid address keeps the dialog open and puts the error text on the input layout
        // instead of sending.
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.error_enter_email_invalid), input.error.toString())

        input.editText!!.setText(" fb.player@example.com ")
        dialog.findViewById<View>(R.id.enter_email_btn_send)!!.performClick()
        assertSignedInAs("fb.player@example.com")
        assertFalse(progress.isShowing)
        // The account is tied to the token the Facebook page handed back, stored as
        // "facebook_token:" followed by that token.
        assertTrue(ApiServer.account(UserRepository(activity).getStoredToken())!!.socialIds
            .contains("facebook_token:${FacebookActivity.userToken}"))
    }

    @Test
    fun emailDialogClosedWithBackShowsAgainOnTheNextSignIn() {
        click(R.id.login_btn_fb)
        runPage(FacebookActivity::class.java)
        TestSupport.awaitUntil { emailDialog()?.dialog?.isShowing == true }
        emailDialog()!!.dialog!!.onBackPressed()
        // Runs the dismissal that Back posted, so the fragment is gone before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(emailDialog())

        // A second sign-in must build the dialog again, since the first was removed rather than
        // hidden.
        click(R.id.login_btn_fb)
        runPage(FacebookActivity::class.java)
        TestSupport.awaitUntil { emailDialog()?.dialog?.isShowing == true }
    }

    @Test
    fun emailDialogRestoredAfterRotationClosesOnSend() {
        click(R.id.login_btn_fb)
        runPage(FacebookActivity::class.java)
        TestSupport.awaitUntil { emailDialog()?.dialog?.isShowing == true }
        controller.recreate()
        // recreate builds a new instance; without this the helpers would keep reading the
        // destroyed screen.
        activity = controller.get()

        val dialog = emailDialog()!!.dialog!!
        dialog.findViewById<ValidateTextInputLayout>(R.id.enter_email_til_email)!!.editText!!.setText("fb.player@example.com")
        dialog.findViewById<View>(R.id.enter_email_btn_send)!!.performClick()
        // Lets the dismissal run before checking that the restored dialog is gone.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(emailDialog())
    }

    @Test
    fun vkSignInUsesTheAccountEmail() {
        click(R.id.login_btn_vk)
        runPage(VKServiceActivity::class.java)
        assertSignedInAs("vk.player@example.com")
    }

    @Test
    fun steamSignInReturnsTheSteamIdFromTheCookie() {
        // The server account already carries the Steam ID that the final cookie holds, so the
        // sign-in resolves to this email.
        ApiServer.createUser("steam.player@example.com").socialIds.add("steam_id:76561198000000001")
        // A cookie left from an earlier session, set before the click so the Steam page meets it
        // when it opens.
        CookieManager.getInstance().setCookie("https://steamcommunity.com", "steamLogin=1%7C%7Cold")
        click(R.id.login_btn_steam)
        runPage(SteamLoginActivity::class.java) { steam ->
            val webView = steam.findViewById<WebView>(R.id.steam_login_wv)!!
            assertEquals("https://steamcommunity.com/login/mobile", shadowOf(webView).lastLoadedUrl)
            val client = shadowOf(webView).webViewClient
            // The cookie of an earlier session was cleared, so the login page does not end the screen.
            client.onPageFinished(webView, "https://steamcommunity.com/login/mobile")
            assertFalse(steam.isFinishing)
            CookieManager.getInstance().setCookie("https://steamcommunity.com", "sessionid=abc")
            // A steamLogin cookie without the '%'-separated id holds no Steam ID yet.
            CookieManager.getInstance().setCookie("https://steamcommunity.com", "steamLoginSecure=pending")
            client.onPageFinished(webView, "https://steamcommunity.com/login/mobile")
            assertFalse(steam.isFinishing)
            // The ID is the part before the first '%', here "76561198000000001", and this cookie
            // ends the page.
            CookieManager.getInstance().setCookie("https://steamcommunity.com", "steamLogin=76561198000000001%7C%7C3F2A")
            client.onPageFinished(webView, "https://steamcommunity.com/id/player")
            // The Steam page returns the ID in the "steamId" extra; runPage then checks that the
            // page has finished.
            assertEquals("76561198000000001", shadowOf(steam).resultIntent.getStringExtra("steamId"))
        }
        assertSignedInAs("steam.player@example.com")
    }

    @Test
    fun takenEmailShowsItsMessage() {
        // The VK email is already taken by an account tied to another Facebook token, so the
        // server refuses this sign-in.
        ApiServer.createUser("vk.player@example.com").socialIds.add("facebook_token:other")
        click(R.id.login_btn_vk)
        runPage(VKServiceActivity::class.java)
        TestSupport.awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_email_has_taken) }
        // A refused sign-in stores no token.
        assertNull(UserRepository(activity).getStoredToken())
    }

    @Test
    fun providerErrorsAndCancelsDoNotSignIn() {
        FacebookActivity.answer = FacebookActivity.Answer.ERROR
        click(R.id.login_btn_fb)
        runPage(FacebookActivity::class.java)
        // A provider error is shown as the provider's own message.
        assertEquals(FacebookActivity.errorMessage, ShadowToast.getTextOfLatestToast())

        FacebookActivity.answer = FacebookActivity.Answer.CANCEL
        click(R.id.login_btn_fb)
        runPage(FacebookActivity::class.java)
        // A Facebook cancel shows no toast, so the count stays at the one from the error.
        assertEquals(1, ShadowToast.shownToastCount())

        // VK reports a cancel as an error without a message.
        VKServiceActivity.answer = VKServiceActivity.Answer.CANCEL
        click(R.id.login_btn_vk)
        runPage(VKServiceActivity::class.java)
        assertEquals(activity.getString(R.string.error_internal_error), ShadowToast.getTextOfLatestToast())
        // No dialog was shown in the whole test, so neither errors nor cancels start the progress
        // dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun errorTypesShowTheirMessages() {
        fun show(type: ErrorType, message: String = "") = activity.showError(ErrorObject(type, ErrorSubType.DEFAULT, message))
        show(ErrorType.IO)
        assertEquals(activity.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast())
        show(ErrorType.EVERYTHING_ELSE)
        assertEquals(activity.getString(R.string.error_internal_error), ShadowToast.getTextOfLatestToast())
        // A DEFAULT error shows the message it carries as is.
        show(ErrorType.DEFAULT, "Sign in with Facebook, VK or Steam")
        assertEquals("Sign in with Facebook, VK or Steam", ShadowToast.getTextOfLatestToast())

        // Offline, a blank email opens no dialog.
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        show(ErrorType.EMAIL_BLANK)
        // Runs anything the error posted, so a dialog would be attached before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(emailDialog())
    }

    @Test
    fun termsOpenTheTermsPage() {
        click(R.id.login_tv_terms)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // Both extras come from string resources, so the check holds in any locale.
        assertEquals(activity.getString(R.string.term_of_use_url), intent.getStringExtra("url"))
        assertEquals(activity.getString(R.string.text_term_and_conditions), intent.getStringExtra("title"))
    }
}
