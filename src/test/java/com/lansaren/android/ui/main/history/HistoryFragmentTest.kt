/*
 * Robolectric tests for the history tab of MainActivity. setUp starts the API server and signs in
 * with 1000 points. Each test then seeds cases and opened rewards on ApiServer, launches
 * MainActivity on the HISTORY tab through launch(), and polls the RecyclerView with waitFor.
 * Because controller is lateinit and tearDown reads it, every test calls launch() before touching
 * main, list or fragment(). Some tests skip the server and drive the adapters and the fragment's
 * HistoryItemCallback directly.
 */
package com.lansaren.android.ui.main.history

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lansaren.android.TestSupport
import com.lansaren.android.model.trade_offer.TradeOfferStatus
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.reward.RewardDetail
import com.lansaren.android.model.reward.RewardItem
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.main.MainSection
import com.lansaren.android.ui.main.advance
import com.lansaren.android.ui.main.history.adapter.PointsAdapter
import com.lansaren.android.ui.main.history.adapter.SkinAdapter
import com.lansaren.android.ui.main.openCase
import com.lansaren.android.ui.main.profile.tradeUrl.TradeUrlActivity
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {

    /**
     * Set only by launch(). tearDown reads it after each test, so it throws if a test never
     * launched.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Computed on each read, so it follows the activity the controller currently holds.
     */
    private val main get() = controller.get()
    /**
     * Looked up anew on every read, so it always reflects the current view tree.
     */
    private val list get() = main.findViewById<RecyclerView>(R.id.history_rv)

    @Before
    fun setUp() {
        TestSupport.startServer()
        // This balance covers the case prices the tests pay before launching.
        TestSupport.signIn(points = 1000)
    }

    // Destroying the screen stops the winners strip's scrolling on the Cases tab.
    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun launch() {
        // The "tabPosition" extra selects the history tab by its MainSection ordinal.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
                .putExtra("tabPosition", MainSection.HISTORY.ordinal)
        // setup() takes the activity through create, start, resume and visible, so the fragment is
        // attached before any test looks for it.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun refresh() {
        // Reads the listener that SwipeRefreshLayout keeps in its private mListener field and
        // calls it directly. This runs the same code a pull-to-refresh gesture would, without
        // simulating the gesture, and depends on that field name.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(main.findViewById(R.id.history_refresh_layout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * single() throws if the fragment manager holds no HistoryFragment or more than one.
     */
    private fun fragment() = main.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single()

    @Test
    fun showsSkinPointsAndEmptyRowsAndASkinStatusOpensTheStatusesPage() {
        // The three cases each hold one reward of a different kind: an item, points and an empty
        // reward.
        ApiServer.addCase("Skin case", 10, listOf(Reward.item("Bandana")))
        ApiServer.addCase("Points case", 10, listOf(Reward.points(7, 7)))
        ApiServer.addCase("Dud case", 10, listOf(Reward.empty()))
        (5..7).forEach { openCase(it) }
        launch()
        // The three rows checked below appear in this order: empty, points, then skin.
        waitFor { list.childCount == 3 }
        assertEquals("Empty case", list.getChildAt(0).texts().first())
        assertTrue(list.getChildAt(1).texts().containsAll(listOf("7", "7 points")))
        assertTrue(list.getChildAt(2).texts().containsAll(listOf("Bandana", "Status: Sent to player@example.com")))

        // Tapping a skin row that has a status starts the statuses web page.
        list.rowWith("Bandana").performClick()
        // nextStartedActivity takes the most recent intent the shadow recorded.
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("Statuses", page.getStringExtra("title"))
    }

    @Test
    fun scrollingLoadsTheNextPageAndRefreshingReloadsTheFirst() {
        // A price of 0 lets the 25 openings below cost nothing.
        ApiServer.addCase("Points case", 0, listOf(Reward.points(1, 1)))
        // 25 rewards need more than one page. The test assumes HISTORY_PAGE is below 25; with a
        // page of 20, for example, the scroll fetches the remaining 5.
        repeat(25) { openCase(5) }
        launch()
        waitFor { list.adapter!!.itemCount == ApiServer.HISTORY_PAGE }
        // Bringing the last loaded row into view triggers the request for the next page.
        list.scrollToPosition(ApiServer.HISTORY_PAGE - 1)
        waitFor { list.adapter!!.itemCount == 25 }

        list.scrollToPosition(0)
        // Lets the scroll back to the top be processed before the refresh starts.
        advance(100)
        refresh()
        // The refresh replaces the list with the first page only, so the count drops from 25 back
        // to HISTORY_PAGE.
        waitFor { list.adapter!!.itemCount == ApiServer.HISTORY_PAGE }
    }

    @Test
    fun withoutRewardsThePlaceholderShows() {
        launch()
        // With no rewards the placeholder becomes visible and the list is hidden.
        waitFor { main.findViewById<View>(R.id.history_tv_placeholder).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun aMissingTradeUrlOpensTheTradeUrlScreenAndAnAddedOfferNothing() {
        launch()
        // HistoryItemCallback is built straight from the fragment, so its click handling is tested
        // without a row. An ADDED status starts nothing.
        fragment().HistoryItemCallback().onStatusClick(TradeOfferStatus.ADDED)
        assertNull(shadowOf(main).nextStartedActivity)
        fragment().HistoryItemCallback().onStatusClick(TradeOfferStatus.NO_TRADE_URL)
        assertEquals(TradeUrlActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aReusedRowShowsNoStatusOfTheItemBefore() {
        launch()
        // A standalone adapter with one holder, rebound to several items the way RecyclerView
        // reuses rows.
        val skins = SkinAdapter(main, fragment().HistoryItemCallback())
        val skinRow = skins.onCreateViewHolder(list)
        // The first item has a SENT status and status text, the second has only text, and the
        // third has neither.
        val skinItems = arrayListOf<DateDisplayable>(
                RewardDetail().apply { skinName = "Bandana"; statusText = "Sent"; status = TradeOfferStatus.SENT.ordinal },
                RewardDetail().apply { skinName = "Cap"; statusText = "Pending" },
                RewardDetail().apply { skinName = "Helmet" })
        val status = skinRow.itemView.findViewById<TextView>(R.id.item_skin_tv_status)
        (0..1).forEach { skins.onBindViewHolder(skinItems, it, skinRow, emptyList()) }
        assertEquals("Status: Pending", status.text.toString())
        // Item 1 sets no status, so the click handler left from item 0 must not open the statuses
        // page.
        skinRow.itemView.performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        // Binding item 0 and then item 2 checks that the status view is hidden again after having
        // been visible.
        skins.onBindViewHolder(skinItems, 0, skinRow, emptyList())
        skins.onBindViewHolder(skinItems, 2, skinRow, emptyList())
        assertEquals(View.GONE, status.visibility)

        val points = PointsAdapter(main)
        val pointsRow = points.onCreateViewHolder(list)
        // A points item with a title followed by one without. The points row's status view stays
        // hidden throughout.
        val pointsItems = arrayListOf<DateDisplayable>(RewardItem().apply { amount = 5; title = "Sent" }, RewardItem().apply { amount = 7 })
        (0..1).forEach { points.onBindViewHolder(pointsItems, it, pointsRow, emptyList()) }
        assertEquals(View.GONE, pointsRow.itemView.findViewById<View>(R.id.item_points_tv_status).visibility)
    }

    @Test
    fun aReplyAfterTheListIsGoneIsDropped() {
        launch()
        // Waits for the first, empty load to finish before starting a second request.
        waitFor { main.findViewById<View>(R.id.history_tv_placeholder).visibility == View.VISIBLE }
        val history = fragment()
        refresh()
        // commitNow detaches the fragment at once, removing its view while the refresh request is
        // still pending.
        main.supportFragmentManager.beginTransaction().detach(history).commitNow()
        // Alternates looper advances with real sleeps, about 300 ms of wall time, so a reply
        // arriving off the main thread has a chance to be handled.
        repeat(30) { advance(16); Thread.sleep(10) }
        // The late reply must be dropped without showing the internal-error toast.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.error_internal_error)))
    }
}
