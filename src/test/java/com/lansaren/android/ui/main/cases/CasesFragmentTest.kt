/*
 * Robolectric tests for the cases list on the main screen, against the in-process ApiServer with
 * four seeded cases and an account signed in with 200 points. launch builds the main screen, and
 * main and list are getters that follow the current controller. openCase from the shared helpers
 * opens cases before launch to create recent winners, who show in a strip in the list's first row.
 * Paging is driven by scrolling to the last row of a page of CASES_PAGE items, and pullToRefresh
 * calls the layout's refresh listener directly.
 */
package com.lansaren.android.ui.main.cases

import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lansaren.android.TestSupport
import com.lansaren.android.ui.case_details.CaseDetailsActivity
import com.lansaren.android.ui.dialog.NotEnoughPointsDialog
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.main.MainSection
import com.lansaren.android.ui.main.advance
import com.lansaren.android.ui.main.openCase
import com.lansaren.android.ui.main.rowWith
import com.lansaren.android.ui.main.rows
import com.lansaren.android.ui.main.texts
import com.lansaren.android.ui.main.waitFor
import com.lansaren.server.ApiServer
import com.lansaren.server.Reward
import com.pubgskins.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class CasesFragmentTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    private val list get() = main.findViewById<RecyclerView>(R.id.cases_rv)

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.signIn(points = 200)
    }

    // Destroying the screen stops the winners strip's scrolling.
    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * mapNotNull skips rows without a case title, such as the winners strip.
     */
    private fun caseTitles() = list.rows().mapNotNull { it.findViewById<TextView>(R.id.item_chest_tv_title)?.text?.toString() }

    private fun pullToRefresh() {
        // Reads the listener from a private field by reflection and calls it as a pull gesture
        // would; getDeclaredField throws if the field is not found.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(main.findViewById(R.id.cases_refresh_layout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun firstPageShowsTheRecentWinnersThenTheCases() {
        ApiServer.addCase("Lucky case", 0, listOf(Reward.item("Bandana")))
        // Lucky case costs 0 and gets id 5; opening it once makes the player a recent winner.
        openCase(5)
        launch()
        waitFor { caseTitles().size == 5 }
        assertEquals(listOf("Starter case", "Bronze case", "Silver case", "Gold case", "Lucky case"), caseTitles())
        val strip = list.getChildAt(0).findViewById<RecyclerView>(R.id.winners_feed_rv)
        // One winner, held twice so that the strip can loop.
        assertEquals(2, strip.adapter!!.itemCount)
        assertTrue("player" in strip.texts())
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun withoutWinnersThereIsNoStripAndACaseOnCooldownCannotBeOpened() {
        openCase(1)
        launch()
        waitFor { caseTitles().size == 4 }
        // Even after this opening, no row holds a winners strip.
        assertTrue(list.rows().none { it.findViewById<View>(R.id.winners_feed_rv) != null })
        val starter = list.rowWith("Starter case").findViewById<Button>(R.id.item_chest_btn_action)
        assertFalse(starter.isEnabled)
        // The button text is the cooldown message followed by the time left.
        assertTrue(starter.text.startsWith("Open for free in "))
        val bronze = list.rowWith("Bronze case").findViewById<Button>(R.id.item_chest_btn_action)
        assertTrue(bronze.isEnabled && bronze.text == "Open")
    }

    @Test
    fun scrollingLoadsTheNextPageAndRefreshingStartsAgainFromTheFirst() {
        // 12 added to the 4 seeded cases gives 16 in all.
        repeat(12) { ApiServer.addCase("Extra case ${it + 1}", 10, listOf(Reward.empty())) }
        launch()
        waitFor { list.adapter!!.itemCount == ApiServer.CASES_PAGE }
        // Scrolling to the last row of the first page loads the next page.
        list.scrollToPosition(ApiServer.CASES_PAGE - 1)
        waitFor { list.adapter!!.itemCount == 16 }

        ApiServer.addCase("New case", 10, listOf(Reward.empty()))
        // Pull to refresh starts at the top of the list.
        list.scrollToPosition(0)
        // Lets the scroll settle before the refresh.
        advance(100)
        pullToRefresh()
        // Refresh drops the loaded pages and shows only the first page again.
        waitFor { list.adapter!!.itemCount == ApiServer.CASES_PAGE }
        list.scrollToPosition(ApiServer.CASES_PAGE - 1)
        // 17 now that New case is added last, at index 16.
        waitFor { list.adapter!!.itemCount == 17 }
        list.scrollToPosition(16)
        waitFor { "New case" in caseTitles() }
    }

    @Test
    fun aCaseButtonOpensTheCaseAndNotEnoughPointsLeadToThePointsTab() {
        // 1000 points against the account's 200 leaves 800 missing, as the dialog below says.
        ApiServer.addCase("Diamond case", 1000, listOf(Reward.empty()))
        launch()
        waitFor { "Bronze case" in caseTitles() }
        list.rowWith("Bronze case").findViewById<View>(R.id.item_chest_btn_action).performClick()
        val bronze = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaseDetailsActivity::class.java.name, bronze.intent.component!!.className)
        assertEquals(CasesFragment.caseDetailsRequestCode, bronze.requestCode)
        // The Bronze case is id 2, and its title travels as an extra.
        assertEquals(2, bronze.intent.getIntExtra("id", 0))
        assertEquals("Bronze case", bronze.intent.getStringExtra("title"))

        // Diamond case is the fifth row, so it is scrolled into view.
        list.scrollToPosition(4)
        waitFor { "Diamond case" in caseTitles() }
        list.rowWith("Diamond case").findViewById<View>(R.id.item_chest_btn_action).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // Built from the request intent, so it loads the Diamond case.
        val details = Robolectric.buildActivity(CaseDetailsActivity::class.java, request.intent).setup().get()
        val detailsList = details.findViewById<RecyclerView>(R.id.case_details_rv)
        waitFor { detailsList.rows().any { it.findViewById<View>(R.id.item_case_btn_action) != null } }
        detailsList.rows().mapNotNull { it.findViewById<View>(R.id.item_case_btn_action) }.single().performClick()
        waitFor { details.supportFragmentManager.fragments.any { it is NotEnoughPointsDialog } }
        val dialog = details.supportFragmentManager.fragments.filterIsInstance<NotEnoughPointsDialog>().single()
        assertTrue("You need 800 more points to open this case" in dialog.dialog!!.window!!.decorView.texts())
        dialog.dialog!!.findViewById<View>(R.id.dialog_not_enough_points_btn_get_points).performClick()

        assertTrue(details.isFinishing)
        // Feeding back the result makes the main screen switch to the Points tab.
        shadowOf(main).receiveResult(request.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        assertEquals(MainSection.PAYMENT_PAGE.ordinal, main.findViewById<android.support.v4.view.ViewPager>(R.id.main_view_pager).currentItem)
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun theWinnersStripScrollsOnTheMainThreadAndARefreshHoldsEachWinnerTwiceOnly() {
        ApiServer.addCase("Lucky case", 0, listOf(Reward.item("Bandana")))
        // Six openings give six winners before launch.
        repeat(6) { openCase(5) }
        launch()
        waitFor { list.childCount > 0 && list.getChildAt(0).findViewById<View>(R.id.winners_feed_rv) != null }
        val strip = list.getChildAt(0).findViewById<RecyclerView>(R.id.winners_feed_rv)
        // Holds the first thread that reported a scroll state change; compareAndSet keeps later
        // calls from overwriting it.
        val scrolledOn = AtomicReference<Thread>()
        strip.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, state: Int) {
                scrolledOn.compareAndSet(null, Thread.currentThread())
            }
        })
        waitFor { scrolledOn.get() != null }
        assertEquals(Looper.getMainLooper().thread, scrolledOn.get())

        openCase(5)
        pullToRefresh()
        waitFor { strip.adapter!!.itemCount >= 14 }
        // One more winner makes seven, held twice: 14. The exact check after the >= wait shows the
        // refresh added no more than that, for example by keeping the old items.
        assertEquals(14, strip.adapter!!.itemCount)
    }

    @Test
    fun aSecondWinnersStripCanBeCreated() {
        launch()
        val delegate = WinnersFeedDelegate(main)
        // One delegate must create two view holders without throwing.
        repeat(2) { delegate.onCreateViewHolder(list) }
    }
}
