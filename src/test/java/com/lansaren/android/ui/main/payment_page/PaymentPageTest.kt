/*
 * Robolectric tests for the points-earning tab and the screens it opens: store products, video
 * ads, grouped sections and offerwall pages. setUp starts ApiServer and signs in with 100 points.
 * It also writes the user id and points to UserRepository and resets PlayStoreStandIn,
 * UnityAdsStandIn and VunglePubStandIn so every network has an ad and no purchase is recorded;
 * tests change those objects before launching. Helpers open MainActivity on the PAYMENT_PAGE tab,
 * wait for the list to fill, scroll rows into view to read them, and pick up the intents a tap
 * started. Started screens are built by hand from those intents, and their results are handed back
 * with receiveResult.
 */
package com.lansaren.android.ui.main.payment_page

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.android.billingclient.api.PlayStoreStandIn
import com.lansaren.android.TestSupport
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.payment_page.VideoItemType
import com.lansaren.android.ui.dialog.AdWatchedDialog
import com.lansaren.android.ui.dialog.CloseListener
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.main.MainSection
import com.lansaren.android.ui.main.advance
import com.lansaren.android.ui.main.payment_page.activity.PaymentPageActivity
import com.lansaren.android.ui.main.payment_page.activity.PaymentPageSingleFragmentActivity
import com.lansaren.android.ui.main.payment_page.offerwalls.AdGateMediaWebActivity
import com.lansaren.android.ui.main.payment_page.video.AdsActivity
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import com.lansaren.android.ui.main.texts
import com.lansaren.android.ui.main.waitFor
import com.lansaren.server.Account
import com.lansaren.server.ApiServer
import com.pubgskins.android.R
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsStandIn
import com.vungle.publisher.VunglePubStandIn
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
import org.robolectric.shadows.ShadowDialog
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class PaymentPageTest {

    /**
     * The server-side account signed in by setUp. Tests read its points and watchedAds to see what
     * the server credited.
     */
    private lateinit var account: Account
    /**
     * Holds every MainActivity controller the helpers create, so tearDown can destroy each of
     * them.
     */
    private val mainControllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        TestSupport.startServer()
        account = TestSupport.signIn(points = 100)
        // What MainActivity stores once the profile is loaded: the user id sent to offerwalls and the points total.
        UserRepository(RuntimeEnvironment.getApplication()).apply { saveUserId(account.id); savePoints(100) }
        // The store is reachable, with no paid or owned products.
        PlayStoreStandIn.apply { available = true; paid.clear(); owned.clear() }
        // Unity has an ad ready that finishes COMPLETED, and its shown counter starts at zero.
        UnityAdsStandIn.apply { adAvailable = true; nextFinishState = UnityAds.FinishState.COMPLETED; shown = 0 }
        // Vungle has an ad ready that completes, and its played counter starts at zero.
        VunglePubStandIn.apply { adAvailable = true; nextResult = VunglePubStandIn.Result.COMPLETED; played = 0 }
    }

    // Destroying the screens stops the winners strip's scrolling on the Cases tab.
    @After
    fun tearDown() = mainControllers.forEach { it.pause().stop().destroy() }

    /**
     * Opens on the PAYMENT_PAGE tab and records the controller for tearDown.
     */
    private fun mainController() = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            MainActivity::class.java).putExtra("tabPosition", MainSection.PAYMENT_PAGE.ordinal)).setup().also { mainControllers += it }

    private fun launchMain(): MainActivity = mainController().get()

    private fun Activity.list(): RecyclerView {
        val list = findViewById<RecyclerView>(R.id.payment_page_rv)
        // Waits until at least one item is loaded, so callers never read a list that is still
        // empty.
        waitFor { list.adapter!!.itemCount > 0 }
        return list
    }

    /** The row at a position, scrolled into view as a user would. */
    private fun RecyclerView.rowAt(position: Int): View {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // scroll and one frame of clock come first. The !! then stops the test if the row is still
        // missing.
        scrollToPosition(position)
        advance(16)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * A row's title is its first text. Each row is scrolled to in turn, so this also works for
     * lists longer than the screen.
     */
    private fun Activity.titles() = list().let { list -> (0 until list.adapter!!.itemCount).map { list.rowAt(it).texts().first() } }

    /**
     * Scans rows lazily in order and returns the action button of the first row whose texts
     * contain the title. first throws NoSuchElementException when no row matches.
     */
    private fun RecyclerView.button(title: String) = (0 until adapter!!.itemCount).asSequence().map { rowAt(it) }
            .first { title in it.texts() }.findViewById<TextView>(R.id.payment_item_btn_action)

    private fun RecyclerView.tap(title: String) = button(title).performClick()

    /**
     * Returns null when no fragment has the tag, which is how tests see a dialog has closed.
     */
    private fun FragmentActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun DialogFragment.texts() = dialog!!.window!!.decorView.texts()

    private fun Activity.nextStarted(): Intent {
        var intent: Intent? = null
        // Polls until the shadow records a started activity. nextStartedActivity removes what it
        // returns, so each intent can be read only once.
        waitFor { intent = shadowOf(this).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The screen the last tap opened (optionally for a result). */
    private fun Activity.opened(page: Class<out Activity>, forResult: Boolean = false): Intent {
        var intent: Intent? = null
        // With forResult, only startActivityForResult calls count, and the request intent is
        // returned so a result can be sent back for it.
        if (forResult) waitFor { intent = shadowOf(this).nextStartedActivityForResult?.intent; intent != null }
        else intent = nextStarted()
        // The assertion fails when the screen that opened is a different activity.
        assertEquals(page.name, intent!!.component!!.className)
        return intent!!
    }

    /**
     * The intent AdsActivity receives when started for one network: that network is both the
     * adType to play and the only entry in adTypes.
     */
    private fun adsFor(type: VideoItemType) = Intent(RuntimeEnvironment.getApplication(), AdsActivity::class.java)
            .putExtra("adType", type as Serializable).putExtra("adTypes", arrayListOf(type))

    /** Plays the ads screen a video row opened and hands its result back to the tab, as Android does. */
    private fun MainActivity.watch(title: String): Int {
        list().tap(title)
        val request = opened(AdsActivity::class.java, forResult = true)
        val ads = Robolectric.buildActivity(AdsActivity::class.java, request).setup().get()
        // Advances the clock one second per poll until AdsActivity finishes.
        waitFor { advance(1000); ads.isFinishing }
        val resultCode = shadowOf(ads).resultCode
        // Hands the ad screen's result code to this activity, as if returning from
        // startActivityForResult.
        shadowOf(this).receiveResult(request, resultCode, null)
        // On success, closes the AdWatchedDialog and waits until it is gone, so the next watch
        // starts with no dialog open. Any other code is returned straight away.
        if (resultCode == Activity.RESULT_OK) {
            waitFor { dialog("AdWatchedDialog")?.dialog?.isShowing == true }
            dialog("AdWatchedDialog")!!.dialog!!.findViewById<View>(R.id.dialog_video_watched_btn_close).performClick()
            waitFor { dialog("AdWatchedDialog") == null }
        }
        return resultCode
    }

    @Test
    fun singleFragmentScreenListsTheApiSectionsWithStorePricesFirst() {
        val screen = Robolectric.buildActivity(PaymentPageSingleFragmentActivity::class.java).setup().get()
        // Twelve rows when the store is available: the three store products first, then the
        // sections.
        waitFor { screen.list().adapter!!.itemCount == 12 }
        assertEquals(listOf("100 points", "500 points", "1200 points", "Daily bonus", "Watch a video", "Unity video",
                "Vungle video", "Offers", "Invite friends", "Friends invited: 0", "Promo codes", "Help"), screen.titles())
        val list = screen.list()
        // A product row shows the title, the description, a points label, the amount, the store
        // price and the Buy button.
        assertEquals(listOf("100 points", "Added to your balance at once", "Points:", "100", "$0.99", "Buy"), list.rowAt(0).texts())
        // The daily bonus is free and can be claimed, because the account has no claim yet.
        assertEquals(listOf("Daily bonus", "Free points once a day", "Points:", "10", "Free", "Claim"), list.rowAt(3).texts())
        assertTrue(list.rowAt(7).texts().containsAll(listOf("Offers", "X", "Open")))
        // The toolbar shows the 100 points that setUp saved.
        assertEquals("100", screen.findViewById<TextView>(R.id.main_toolbar_tv_points).text.toString())
    }

    @Test
    fun aSectionNotAvailableYetShowsItsWaitAndWithoutTheStoreNoProductIsListed() {
        // A claim made just now puts the next claim about 24 hours away.
        account.dailyClaimedAt = System.currentTimeMillis()
        PlayStoreStandIn.available = false
        val main = launchMain()
        // Without the store the three product rows are gone, leaving 9 rows with Daily bonus
        // first.
        waitFor { main.list().adapter!!.itemCount == 9 }
        assertEquals("Daily bonus", main.titles().first())
        val daily = main.list().button("Daily bonus")
        assertFalse(daily.isEnabled)
        // The countdown reads 24:00:00 or falls within ten seconds below it, allowing for time
        // between the claim and the render. For example, rendering 3 s after the claim shows
        // 23:59:57.
        assertTrue(daily.text.toString(), daily.text.matches(Regex("Claim in (23:59:5\\d|24:00:00)")))
        // Other sections stay enabled while the daily bonus waits.
        assertTrue(main.list().button("Unity video").isEnabled)
    }

    @Test
    fun watchingAVideoCreditsItsPointsAndShowsThem() {
        val main = launchMain()
        main.list().tap("Watch a video")
        val request = main.opened(AdsActivity::class.java, forResult = true)
        // The section lists both networks, and adType picks which one starts.
        assertEquals(arrayListOf(VideoItemType.UNITY, VideoItemType.VUNGLE), request.getSerializableExtra("adTypes"))
        assertTrue(request.getSerializableExtra("adType") in listOf(VideoItemType.UNITY, VideoItemType.VUNGLE))
        val ads = Robolectric.buildActivity(AdsActivity::class.java, request).setup().get()
        // With both networks completing, the screen finishes on its own with RESULT_OK.
        waitFor { ads.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(ads).resultCode)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)

        waitFor { main.dialog("AdWatchedDialog") != null }
        assertEquals(1, account.watchedAds)
        // The server adds AD_POINTS to the starting 100. The toolbar's "105" means AD_POINTS is 5
        // here.
        assertEquals(100 + ApiServer.AD_POINTS, account.points)
        assertTrue("${ApiServer.AD_POINTS}" in main.dialog("AdWatchedDialog")!!.texts())
        assertEquals("105", main.findViewById<TextView>(R.id.main_toolbar_tv_points).text.toString())
        // The points total grew; the user id the offerwalls get did not.
        assertEquals(105, UserRepository(main).getPoints())
        assertEquals(account.id, UserRepository(main).getUserId())

        // Back closes the dialog once.
        var closes = 0
        (main.dialog("AdWatchedDialog") as AdWatchedDialog).setCloseListener(object : CloseListener {
            override fun onCloseClick() { closes++ }
        })
        main.dialog("AdWatchedDialog")!!.dialog!!.onBackPressed()
        waitFor { main.dialog("AdWatchedDialog") == null }
        assertEquals(1, closes)
    }

    @Test
    fun aVideoItemPlaysItsOwnNetworkAndAFailedAdMovesToTheOtherNetworkOfTheSection() {
        val main = launchMain()
        // The Vungle row plays only Vungle: Unity's shown counter stays 0 and Vungle's played
        // counter reaches 1.
        assertEquals(Activity.RESULT_OK, main.watch("Vungle video"))
        assertEquals(0 to 1, UnityAdsStandIn.shown to VunglePubStandIn.played)

        // From here on, Unity ends every ad with ERROR.
        UnityAdsStandIn.nextFinishState = UnityAds.FinishState.ERROR
        // Two taps on the section start one network each; the one that starts with Unity falls back to Vungle.
        repeat(2) { assertEquals(Activity.RESULT_OK, main.watch("Watch a video")) }
        // Starting from 0 and 1, the two taps add one failed Unity showing and two Vungle plays
        // (one direct, one fallback), giving 1 and 3.
        assertEquals(1 to 3, UnityAdsStandIn.shown to VunglePubStandIn.played)
        // The earlier Vungle video plus the two completed ones make 3. The credit is polled
        // because it may arrive after the dialog closes.
        waitFor { account.watchedAds == 3 }
    }

    @Test
    fun whenNoNetworkHasAnAdTheScreenEndsCancelledAndNothingIsCredited() {
        // Neither network can deliver an ad.
        UnityAdsStandIn.adAvailable = false
        VunglePubStandIn.nextResult = VunglePubStandIn.Result.FAILED
        val main = launchMain()
        assertEquals(Activity.RESULT_CANCELED, main.watch("Watch a video"))
        // Vungle was tried at least once before the screen gave up.
        assertTrue(VunglePubStandIn.played >= 1)
        waitFor { main.dialog("notAvailableDialog") != null }
        main.dialog("notAvailableDialog")!!.dialog!!.findViewById<View>(R.id.dialog_not_available_btn_close).performClick()
        waitFor { main.dialog("notAvailableDialog") == null }
        // No ad is counted and the points remain at 100.
        assertEquals(0 to 100, account.watchedAds to account.points)
    }

    @Test
    fun buyingPointsCreditsOnlyAPaidPurchase() {
        val main = launchMain()
        // With no paid purchase recorded, the tap produces no success dialog and no credit, even
        // after a second of clock time.
        main.list().tap("100 points")
        advance(1000)
        assertNull(main.dialog("DialogEarnPointsSuccess"))
        assertEquals(100, account.points)

        // Recording points_100 as paid lets the next tap complete and credit 100 more, for 200.
        PlayStoreStandIn.markPaid("points_100")
        main.list().tap("100 points")
        waitFor { main.dialog("DialogEarnPointsSuccess") != null }
        assertEquals(200, account.points)
        assertTrue(main.dialog("DialogEarnPointsSuccess")!!.texts().contains("100"))
        assertEquals("200", main.findViewById<TextView>(R.id.main_toolbar_tv_points).text.toString())
        // Waits until the store holds no owned product, so the product is not left owned after the
        // credit.
        waitFor { PlayStoreStandIn.owned.isEmpty() }
    }

    @Test
    fun thePurchaseDialogStillClosesAfterARotation() {
        PlayStoreStandIn.markPaid("points_100")
        val controller = mainController()
        controller.get().list().tap("100 points")
        waitFor { controller.get().dialog("DialogEarnPointsSuccess") != null }
        // recreate builds a new activity instance. The dialog fragment must come back under its
        // tag, and its close button must still dismiss it.
        val main = controller.recreate().get()
        // Waits until the restored fragment has created its dialog.
        waitFor { main.dialog("DialogEarnPointsSuccess")?.dialog != null }
        main.dialog("DialogEarnPointsSuccess")!!.dialog!!.findViewById<View>(R.id.dialog_points_success_btn_close).performClick()
        waitFor { main.dialog("DialogEarnPointsSuccess") == null }
    }

    @Test
    fun groupedSectionsOpenTheirItemsAndInfoAndReferralRowsOpenTheirPages() {
        val main = launchMain()
        main.list().tap("Help")
        // Help is a grouped section: the tap starts PaymentPageActivity, built here from the
        // started intent.
        val help = Robolectric.buildActivity(PaymentPageActivity::class.java, main.opened(PaymentPageActivity::class.java)).setup().get()
        assertEquals("Help", help.findViewById<TextView>(R.id.payment_page_tv_toolbar).text.toString())
        // The group screen shows the same 100-point total.
        assertEquals("100", help.findViewById<TextView>(R.id.payment_page_tv_points).text.toString())
        assertEquals(listOf("How to earn points", "Rules"), help.titles())
        help.list().tap("Rules")
        val page = help.opened(WebViewActivity::class.java)
        assertEquals("Rules", page.getStringExtra("title"))
        assertEquals("https://example.com/help/rules", page.getStringExtra("url"))
        assertTrue(page.getBooleanExtra("isExternalLink", false))
        // The back icon finishes the group screen.
        help.findViewById<View>(R.id.payment_page_iv_back).performClick()
        assertTrue(help.isFinishing)

        main.list().tap("Invite friends")
        // The Invite friends row switches the main pager to the INVITE_USERS tab instead of
        // starting a screen.
        assertEquals(MainSection.INVITE_USERS.ordinal, main.findViewById<ViewPager>(R.id.main_view_pager).currentItem)
    }

    @Test
    fun offerwallsOpenWithTheStoredUserId() {
        val main = launchMain()
        main.list().tap("Offers")
        val offers = Robolectric.buildActivity(PaymentPageActivity::class.java, main.opened(PaymentPageActivity::class.java)).setup().get()
        assertEquals(listOf("OfferToro", "AdGate Media", "Fyber"), offers.titles())
        // Each offerwall receives the account id that setUp saved.
        val id = account.id.toString()

        offers.list().tap("OfferToro")
        // The first offerwall opens a URL with the id as its last path segment.
        assertEquals("https://www.offertoro.com/ifr/show/offertoro-app-id/$id", offers.nextStarted().dataString)

        offers.list().tap("AdGate Media")
        val adGate = offers.opened(AdGateMediaWebActivity::class.java)
        // The second offerwall passes the id in a "userId" extra, and its WebView loads a URL
        // ending in that id.
        assertEquals(id, adGate.getStringExtra("userId"))
        val web = Robolectric.buildActivity(AdGateMediaWebActivity::class.java, adGate).setup().get()
        assertEquals("https://wall.adgaterewards.com/adgate-wall-code/$id",
                shadowOf(web.findViewById<WebView>(R.id.activity_web_view_wv)).lastLoadedUrl)

        offers.list().tap("Fyber")
        val fyber = offers.nextStarted()
        assertEquals(Intent.ACTION_VIEW, fyber.action)
        // The third offerwall starts an ACTION_VIEW intent with the id in the uid query parameter.
        assertEquals(id, fyber.data!!.getQueryParameter("uid"))
    }

    @Test
    fun aVungleAdShowsTheLoadingOverlayWhileItLoads() {
        VunglePubStandIn.adAvailable = false
        val ads = Robolectric.buildActivity(AdsActivity::class.java, adsFor(VideoItemType.VUNGLE)).setup().get()
        // With no Vungle ad ready, a loading dialog shows as soon as the screen starts.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        advance(15_000)
        // After 15 seconds of clock the loading dialog is gone and the screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ads.isFinishing)
    }

    @Test
    fun anAdStillLoadingWhenTheScreenRotatesPlaysAfterIt() {
        // Unity has no ad while the first instance starts loading; it becomes available only
        // before the rotation.
        UnityAdsStandIn.adAvailable = false
        val screen = Robolectric.buildActivity(AdsActivity::class.java, adsFor(VideoItemType.UNITY)).setup()
        advance(16)
        UnityAdsStandIn.adAvailable = true
        val ads = screen.recreate().get()
        waitFor { ads.isFinishing }
        // The recreated screen plays the ad once and ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK to 1, shadowOf(ads).resultCode to UnityAdsStandIn.shown)
    }

    @Test
    fun theOffersPageLoadsNoPlainHttpContent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AdGateMediaWebActivity::class.java).putExtra("userId", "1")
        val web = Robolectric.buildActivity(AdGateMediaWebActivity::class.java, intent).setup().get()
        // MIXED_CONTENT_NEVER_ALLOW makes the WebView block http resources on an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.activity_web_view_wv).settings.mixedContentMode)
    }
}
