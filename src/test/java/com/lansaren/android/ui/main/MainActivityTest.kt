/*
 * Robolectric tests for the main tabbed screen against the in-process ApiServer. launch signs in
 * with 100 points by default, optionally passes a tabPosition extra and builds the screen;
 * tearDown destroys the last one launched. Dialogs are found by fragment tag. result calls
 * onActivityResult the way the case details screen's result arrives, with the outcome code in the
 * intent flags. Claiming the daily points goes through claimDaily, which orders the screen's own
 * loads and the frame clock so the toolbar points can be read at the right moment. Tests that
 * rotate reassign main after recreate, so later lookups reach the new instance.
 */
package com.lansaren.android.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.TestSupport
import com.lansaren.android.data.api.error.ErrorMapper.ErrorSubType
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.main.cases.CasesFragment
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import com.lansaren.server.Account
import com.lansaren.server.ApiServer
import com.pubgskins.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() = TestSupport.startServer()

    // Destroying the screen stops the winners strip's scrolling on the Cases tab.
    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    /**
     * The default argument signs in again on each call; passing null launches with no stored
     * token.
     */
    private fun launch(account: Account? = TestSupport.signIn(points = 100), tab: Int? = null): Account? {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // Set only when a tab is given, so otherwise the screen opens on its default tab.
        tab?.let { intent.putExtra("tabPosition", it) }
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        main = controller.get()
        return account
    }

    /** A rotation: the screen is built again from its saved state. */
    private fun rotate() {
        // recreate keeps the controller, so tearDown still destroys the current screen.
        main = controller.recreate().get()
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun visible(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Null while no fragment with that tag is attached.
     */
    private fun dialog(tag: String) = main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun awaitDialog(tag: String): DialogFragment {
        waitFor { dialog(tag) != null }
        return dialog(tag)!!
    }
    /**
     * Looks the button up in the dialog's own window, not in the activity's views.
     */
    private fun click(dialog: DialogFragment, id: Int) = dialog.dialog!!.findViewById<View>(id).performClick()
    /**
     * Waits for the screen's own loads that reach the points (the balance loaded at resume, the
     * profile page) so that the claim is the last answer to reach the toolbar. Then taps OK on the
     * daily dialog with frames held, so that they run only as the test moves the clock: idling
     * would otherwise play Robolectric's endless animation, two turns only, to its end at once, and
     * a claim that came after the first turn would never stop it. The clock moves a frame at a
     * time until the claim reaches the toolbar, far inside the coin's first turn of 3000 ms; a
     * frame must run, since a view that another load changed holds the main queue, claim
     * included, until its next frame. The coin then finishes its turn and the dialog closes.
     */
    private fun claimDaily(daily: DialogFragment) {
        waitFor { text(R.id.main_toolbar_tv_points) == "100" && text(R.id.profile_tv_name).isNotEmpty() }
        ShadowChoreographer.setPaused(true)
        click(daily, R.id.dialog_free_points_btn_ok)
        // 100 plus the 10 daily points gives 110.
        waitFor { text(R.id.main_toolbar_tv_points) == "110" }
        ShadowChoreographer.setPaused(false)
        waitFor { advance(500); dialog("FreePointsDialog") != null }
    }
    /**
     * Uses the case details request code; the outcome rides in the intent flags.
     */
    private fun result(code: Int) = shadowOf(main).callOnActivityResult(CasesFragment.caseDetailsRequestCode, Activity.RESULT_OK, Intent().setFlags(code))

    @Test
    fun withoutStoredTokenSendsUserToLogin() {
        launch(account = null)
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun showsFiveTabsAndTheToolbarOfEach() {
        launch()
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        val adapter = main.findViewById<ViewPager>(R.id.main_view_pager).adapter as MainPagerAdapter
        // Titles come from the pager adapter, in MainSection order.
        assertEquals(listOf("Cases", "History", "Points", "Invite friends", "Profile"), (0 until tabs.tabCount).map { adapter.getTabTitle(it) })
        (0 until tabs.tabCount).forEach { assertTrue((tabs.getTabAt(it)!!.customView as ImageView).drawable != null) }
        assertEquals("Cases", text(R.id.main_toolbar_tv_title))
        // The Cases tab shows the level bar and hides the points.
        assertTrue(visible(R.id.fl_user_level_root) && !visible(R.id.main_toolbar_tv_points))
        // The level number arrives only after the profile loads, hence the wait.
        waitFor { main.findViewById<TextView>(R.id.level_progress_tv_level).text == "1" }

        tabs.getTabAt(MainSection.PAYMENT_PAGE.ordinal)!!.select()
        assertEquals("Points", text(R.id.main_toolbar_tv_title))
        // The Points tab swaps them: points shown, level bar hidden.
        assertTrue(visible(R.id.main_toolbar_tv_points) && !visible(R.id.fl_user_level_root))
        assertEquals("100", text(R.id.main_toolbar_tv_points))
    }

    @Test
    fun tabPositionExtraOpensThatTabAndTheLevelBarOpensTheLevelsPage() {
        launch(tab = MainSection.HISTORY.ordinal)
        // HISTORY is the second section, so the pager sits at item 1.
        assertEquals(1, main.findViewById<ViewPager>(R.id.main_view_pager).currentItem)
        assertEquals("History", text(R.id.main_toolbar_tv_title))

        // The level bar opens the levels page in the web view screen.
        main.findViewById<View>(R.id.user_level_progress).performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("Levels", page.getStringExtra("title"))
        assertEquals(main.getString(R.string.levels_url), page.getStringExtra("url"))
    }

    @Test
    fun claimingDailyPointsAddsThemAndShowsTheRedeemDialog() {
        val account = launch()!!
        claimDaily(awaitDialog("DailyPointsDialog"))
        // The server account holds the claimed points, not only the toolbar.
        assertEquals(100 + ApiServer.DAILY_POINTS, account.points)
        assertNull(dialog("DailyPointsDialog"))
        assertEquals("110", text(R.id.main_toolbar_tv_points))
        assertTrue("You got 10 free points!" in dialog("FreePointsDialog")!!.dialog!!.window!!.decorView.texts())
    }

    @Test
    fun theRedeemDialogStillClosesAfterARotation() {
        launch()
        claimDaily(awaitDialog("DailyPointsDialog"))
        rotate()
        // The redeem dialog comes back after the rotation, and its OK button still dismisses it.
        click(awaitDialog("FreePointsDialog"), R.id.dialog_free_points_btn_ok)
        waitFor { dialog("FreePointsDialog") == null }
    }

    @Test
    fun theDailyDialogRestoredAfterARotationClaimsAndCloses() {
        launch()
        awaitDialog("DailyPointsDialog")
        rotate()
        claimDaily(awaitDialog("DailyPointsDialog"))
        assertNull(dialog("DailyPointsDialog"))
    }

    @Test
    fun offlineTheDailyDialogStillClosesAfterARotation() {
        launch()
        awaitDialog("DailyPointsDialog")
        // Going offline before the rotation makes the restored dialog's claim fail.
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        rotate()
        click(awaitDialog("DailyPointsDialog"), R.id.dialog_free_points_btn_ok)
        waitFor { dialog("DailyPointsDialog") == null }
        // A claim that fails offline still closes the dialog and shows the no-internet message.
        assertEquals(main.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun apiVersionAboveTwoAsksForAnUpdateBeforeTheDailyPoints() {
        // An API version above 2 shows the update dialog first; the daily dialog waits until it is
        // cancelled.
        ApiServer.apiVersion = 3
        launch()
        val update = awaitDialog("UpdateAppDialog")
        assertNull(dialog("DailyPointsDialog"))
        click(update, R.id.update_app_btn_cancel)
        awaitDialog("DailyPointsDialog")
    }

    @Test
    fun broadcastsUpdatePointsAndOfferDailyPoints() {
        ApiServer.apiVersion = 3
        launch()
        awaitDialog("UpdateAppDialog")
        val broadcasts = LocalBroadcastManager.getInstance(main)
        // A local "points" broadcast sets the toolbar to its extra directly.
        broadcasts.sendBroadcast(Intent("points").putExtra("points", 77))
        waitFor { text(R.id.main_toolbar_tv_points) == "77" }

        // The screen's own action broadcast offers the daily points again.
        broadcasts.sendBroadcast(Intent(MainActivity.getAction()))
        awaitDialog("DailyPointsDialog")
    }

    @Test
    fun actsOnTheResultCodeOfCaseDetails() {
        launch()
        // Waits for the screen's own load to settle before storage is changed.
        waitFor { text(R.id.main_toolbar_tv_points) == "100" }
        UserRepository(main).savePoints(40)
        result(CasesFragment.caseOpenedCode)
        // caseOpenedCode reloads the points from storage, so the 40 saved above replace the 100
        // shown.
        assertEquals("40", text(R.id.main_toolbar_tv_points))

        result(CasesFragment.getPointsCode)
        // getPointsCode switches to the Points tab.
        assertEquals(MainSection.PAYMENT_PAGE.ordinal, main.findViewById<ViewPager>(R.id.main_view_pager).currentItem)
    }

    @Test
    fun asksForARatingAfterAWinOnceThereWereThreeSessions() {
        launch()
        result(CasesFragment.rewardWonCode)
        // One session so far, so a win asks for nothing.
        assertNull(dialog("RateAppDialog"))

        // Two more launches make three sessions, and a win now shows the rating dialog.
        repeat(2) { launch() }
        result(CasesFragment.rewardWonCode)
        click(awaitDialog("RateAppDialog"), R.id.rate_app_btn_later)
        launch()
        result(CasesFragment.rewardWonCode)
        // After Later, a win in the fourth session shows no rating dialog.
        assertNull(dialog("RateAppDialog"))
    }

    @Test
    fun showsErrorsByType() {
        launch()
        main.showError(ErrorObject(ErrorType.IO, ErrorSubType.DEFAULT))
        assertEquals(main.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast())
        main.showError(ErrorObject(ErrorType.EVERYTHING_ELSE, ErrorSubType.DEFAULT))
        assertEquals(main.getString(R.string.error_internal_error), ShadowToast.getTextOfLatestToast())
        // A NO_POINTS error shows its own message.
        main.showError(ErrorObject(ErrorType.NO_POINTS, ErrorSubType.DEFAULT, "Not enough points"))
        assertEquals("Not enough points", ShadowToast.getTextOfLatestToast())
    }
}
