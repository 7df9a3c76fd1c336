/*
 * Robolectric tests for the case details screen, run against the in-process ApiServer with a
 * signed-in account of 200 points and a random source fixed so every opening draws the case's
 * first reward. launch starts the screen for a case id. open does the same, then waits for the
 * enabled action button and taps it. rotate rebuilds the screen from its saved state through the
 * same controller. Rows are read through the shared list helpers, so assertions see only laid-out
 * children. backCode presses Back and returns the flags of the result intent, which carry the code
 * the cases list acts on, or null when no result was set.
 */
package com.lansaren.android.ui.case_details

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lansaren.android.TestSupport
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.dialog.LowLevelDialog
import com.lansaren.android.ui.main.advance
import com.lansaren.android.ui.main.cases.CasesFragment
import com.lansaren.android.ui.main.rowWith
import com.lansaren.android.ui.main.rows
import com.lansaren.android.ui.main.texts
import com.lansaren.android.ui.main.waitFor
import com.lansaren.android.util.ViewUtils
import com.lansaren.server.Account
import com.lansaren.server.ApiServer
import com.lansaren.server.Reward
import com.pubgskins.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.annotation.Config
import java.util.Random

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class CaseDetailsActivityTest {

    private lateinit var account: Account
    private lateinit var details: CaseDetailsActivity
    private lateinit var controller: ActivityController<CaseDetailsActivity>
    /**
     * A getter, so after a rotation it finds the list of the new screen.
     */
    private val list get() = details.findViewById<RecyclerView>(R.id.case_details_rv)

    @Before
    fun setUp() {
        TestSupport.startServer()
        // Every opening draws the case's first reward.
        ApiServer.random = object : Random() {
            // The bound is ignored, so index 0 is drawn whatever the number of rewards.
            override fun nextInt(bound: Int) = 0
        }
        // 200 points covers the Bronze case price: 200 - 50 leaves the 150 checked after an
        // opening.
        account = TestSupport.signIn(points = 200)
    }

    private fun launch(id: Int) {
        // The title extra is "Case", so a toolbar that later reads "Bronze case" shows the title
        // came from the loaded case.
        val intent = Intent(RuntimeEnvironment.getApplication(), CaseDetailsActivity::class.java).putExtra("id", id).putExtra("title", "Case")
        controller = Robolectric.buildActivity(CaseDetailsActivity::class.java, intent).setup()
        details = controller.get()
    }

    /** A rotation: the screen is built again from its saved state. */
    private fun rotate() {
        // recreate returns the same controller, now holding a new activity that must replace
        // details.
        details = controller.recreate().get()
    }

    /**
     * single() fails when no row, or more than one, holds the action button.
     */
    private fun openButton() = list.rows().mapNotNull { it.findViewById<View>(R.id.item_case_btn_action) }.single()

    private fun open(id: Int) {
        launch(id)
        // Waits for an enabled button, so the tap reaches a loaded case.
        waitFor { list.rows().any { it.findViewById<View>(R.id.item_case_btn_action)?.isEnabled == true } }
        openButton().performClick()
    }

    private fun dialog(tag: String) = details.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun backCode(): Int? {
        // Back must finish the screen; the outcome travels in the result intent's flags, not in
        // the result code.
        details.onBackPressed()
        assertTrue(details.isFinishing)
        return shadowOf(details).resultIntent?.flags
    }

    @Test
    fun withoutStoredTokenSendsUserToLogin() {
        // With the stored token cleared before launch, the screen leaves for login at once.
        UserRepository(RuntimeEnvironment.getApplication()).clearAuth()
        launch(2)
        assertTrue(details.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }

    @Test
    fun showsTheCaseAndWhatItHolds() {
        launch(2)
        // Five children: child 1 is the price row and children 2 to 4 hold the three rewards.
        waitFor { list.childCount == 5 }
        assertEquals("Bronze case", details.findViewById<TextView>(R.id.case_details_tv_toolbar).text)
        assertEquals(listOf("Price", "50", "Open for 50 points"), list.getChildAt(1).texts())
        val rewards = (2..4).flatMap { list.getChildAt(it).texts() }
        assertTrue(rewards.containsAll(listOf("Bandana", "20 – 80", "Empty", "Better luck next time")))
        // Without an opening, Back returns no result.
        assertNull(backCode())
    }

    @Test
    fun openingSpendsPointsAndShowsTheSkinThenTheExperienceGained() {
        open(2)
        waitFor { list.rows().any { "Instructions were sent to: player@example.com" in it.texts() } }
        assertEquals(150, account.points)
        // Only the case image stays above the reward.
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue("Bandana" in list.rows().last().texts())
        val xp = details.findViewById<TextView>(R.id.user_level_tv_xp_indicator)
        // Each poll moves the clock 500 ms on top of waitFor's own 16 ms, so a delayed XP
        // indicator has time to appear.
        waitFor { advance(500); xp.visibility == View.VISIBLE }
        assertEquals("+15 XP", xp.text)
        // Winning a skin returns rewardWonCode.
        assertEquals(CasesFragment.rewardWonCode, backCode())
    }

    @Test
    fun wonPointsAreShownAndAnEmptyCaseReturnsTheOtherCode() {
        // Ids follow the four seeded cases, so these become 5 and 6; a points range of 5 to 5
        // always pays 5.
        ApiServer.addCase("Points case", 10, listOf(Reward.points(5, 5)))
        ApiServer.addCase("Dud case", 10, listOf(Reward.empty()))
        open(5)
        waitFor { list.rows().any { "5 points" in it.texts() } }
        assertEquals(CasesFragment.rewardWonCode, backCode())

        open(6)
        waitFor { list.rows().any { "Nothing this time" in it.texts() } }
        // An empty reward returns caseOpenedCode instead of rewardWonCode.
        assertEquals(CasesFragment.caseOpenedCode, backCode())
    }

    @Test
    fun reachingTheNextLevelShowsTheLevelUpDialog() {
        // 95 plus the 15 XP of a Bronze opening reaches level 2.
        account.experience = 95
        // The level bar starts from the stored profile, as after the main screen loaded it.
        val repository = UserRepository(RuntimeEnvironment.getApplication())
        // Fetches the profile synchronously through the app's API client and stores it, so the
        // level bar has a starting point.
        repository.saveUser(ViewUtils.getProvider(RuntimeEnvironment.getApplication()).api.fetchProfile().blockingGet())
        open(2)
        waitFor { advance(500); dialog("LevelUpDialog") != null }
        val texts = dialog("LevelUpDialog")!!.dialog!!.window!!.decorView.texts()
        assertTrue(texts.containsAll(listOf("2", "You reached level 2!", "Bonus: 20 points")))
        // The new level is stored as well as shown in the level bar.
        assertEquals(2, repository.getLevel()!!.value)
        assertEquals("2", details.findViewById<TextView>(R.id.level_progress_tv_level).text)

        // After a rotation the dialog shows the same and its button still closes it.
        rotate()
        waitFor { dialog("LevelUpDialog")?.dialog != null }
        assertTrue(dialog("LevelUpDialog")!!.dialog!!.window!!.decorView.texts().containsAll(texts))
        dialog("LevelUpDialog")!!.dialog!!.findViewById<View>(R.id.level_up_btn_redeem).performClick()
        waitFor { dialog("LevelUpDialog") == null }
    }

    @Test
    fun aLevelTooLowShowsTheRequiredLevelAndLetsTheUserTryAgain() {
        // Case 3 requires level 2, above the account's level.
        open(3)
        waitFor { details.supportFragmentManager.fragments.any { it is LowLevelDialog } }
        val dialog = details.supportFragmentManager.fragments.filterIsInstance<LowLevelDialog>().single()
        assertTrue(dialog.dialog!!.window!!.decorView.texts().containsAll(listOf("2", "Reach level 2 to open this case")))
        // After the refusal the button is enabled again, and the points below show nothing was
        // spent.
        waitFor { list.rows().any { it.findViewById<View>(R.id.item_case_btn_action)?.isEnabled == true } }
        assertEquals(200, account.points)

        // A rotation keeps the dialog and what it says.
        rotate()
        waitFor { details.supportFragmentManager.fragments.any { it is LowLevelDialog } }
        val again = details.supportFragmentManager.fragments.filterIsInstance<LowLevelDialog>().single()
        assertTrue(again.dialog!!.window!!.decorView.texts().containsAll(listOf("2", "Reach level 2 to open this case")))
    }

    @Test
    fun aSkinRowOpensItsPreview() {
        launch(2)
        waitFor { list.rows().any { "Bandana" in it.texts() } }
        list.rowWith("Bandana").performClick()
        waitFor { dialog("SkinPreviewDialog") != null }
        val preview = dialog("SkinPreviewDialog")!!.dialog!!
        assertEquals("Bandana", preview.findViewById<TextView>(R.id.skin_preview_tv_name).text)
        // The preview hides the quality line for this skin.
        assertFalse(preview.findViewById<View>(R.id.skin_preview_tv_quality).visibility == View.VISIBLE)
    }

    @Test
    fun aRefreshedPresenterStillDeliversLaterLoads() {
        launch(2)
        waitFor { list.childCount == 5 }
        // A second presenter for the same screen; after refresh, a later loadCase must still reach
        // the view, as the toolbar title shows.
        val presenter = CaseDetailsPresenter(details, CaseRepository(details), UserRepository(details))
        presenter.refresh()
        presenter.loadCase(1)
        waitFor { details.findViewById<TextView>(R.id.case_details_tv_toolbar).text == "Starter case" }
    }
}
