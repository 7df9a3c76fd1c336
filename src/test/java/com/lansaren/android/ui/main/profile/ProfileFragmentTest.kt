/*
 * Robolectric tests that drive the Profile tab of MainActivity against the in-process test server.
 * Each test signs in as a freshly created account, then calls openProfile to build the activity,
 * switch the pager to that tab and wait for the profile to load. The tests click rows, feed
 * permission results and activity results through Robolectric shadows, and then check three
 * things: the views, the server-side Account and the values stored in UserRepository. The Account
 * returned by signIn is shared with the server, so a test changes its fields (points,
 * dailyClaimedAt, avatar) to stand for changes made elsewhere before a reload or a broadcast.
 * Every view helper reads the fragment that openProfile assigns, so openProfile must run first.
 */
package com.lansaren.android.ui.main.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.lansaren.android.TestSupport
import com.lansaren.android.TestSupport.awaitUntil
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.dialog.ImageSourceDialog
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.main.profile.enter_code.EnterCodeActivity
import com.lansaren.android.ui.main.profile.help.HelpActivity
import com.lansaren.android.ui.main.profile.tradeUrl.TradeUrlActivity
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
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp; the server reads and writes this same object, so changing a field here changes
     * what the next request returns.
     */
    private lateinit var account: Account
    private lateinit var activity: MainActivity
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: ProfileFragment

    @Before
    fun setUp() {
        TestSupport.startServer()
        // A user with 120 points named Ann Lee; these values are what
        // showsTheProfileAndReloadsOnPull expects to see as "Ann Lee" and "120".
        account = TestSupport.signIn(account = ApiServer.createUser("ann@example.com", 120, "Ann", "Lee"))
        // A non-empty trade URL makes the Steam row read "Added"; rowsOpenTheirScreensAndTabs also
        // expects it as the extra passed to TradeUrlActivity.
        account.tradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=1&token=abc"
        // The daily points were claimed an hour ago, so the next ones come in 23 hours.
        account.dailyClaimedAt = System.currentTimeMillis() - 3600_000L
    }

    // Destroying the screen stops the winners strip's scrolling on the Cases tab.
    @After
    fun tearDown() {
        // The guard keeps tearDown from throwing UninitializedPropertyAccessException when a test
        // fails before openProfile assigns the controller, which would hide the real failure.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /** Opens the app signed in and goes to the Profile tab, waiting until the profile shows. */
    private fun openProfile() {
        // setup() takes the activity through create, start, resume and visible, so the pager and
        // its fragments exist afterwards.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // Index 4 is the Profile page in this pager; rowsOpenTheirScreensAndTabs switches back to
        // it after rows move the pager to 3 and 2.
        activity.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 4
        // Every step is a safe call, so the condition is simply false until the fragment exists,
        // its view is inflated and the profile request has filled in the name.
        awaitUntil {
            activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()
                ?.view?.findViewById<TextView>(R.id.profile_tv_name)?.text?.isNotEmpty() == true
        }
        // The wait above has already found this fragment, so first() cannot fail here.
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().first()
    }

    /**
     * The !! throws once the fragment's view is destroyed, so these helpers are only usable while
     * the fragment is attached.
     */
    private fun <T : View> view(id: Int): T = fragment.view!!.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun click(id: Int) = view<View>(id).performClick()
    private fun avatarUri() = view<SimpleDraweeView>(R.id.profile_iv_avatar).imageUri.toString()

    /**
     * Tapping the avatar shows the ImageSourceDialog under the tag "EditPhotoDialog". The first
     * idle runs the pending dialog commit so the tag lookup finds it. The second idle runs
     * whatever the chosen button posts: a permission request, a toast or the picker launch.
     */
    private fun chooseImageSource(button: Int) {
        click(R.id.profile_iv_avatar)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("EditPhotoDialog") as ImageSourceDialog
        sheet.dialog!!.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes the pending picker intent off the shadow's queue and answers it with RESULT_OK. The
     * activity hands the result on to the fragment, just as a real picker returning would.
     */
    private fun answerPicker(data: Intent) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
    }

    @Test
    fun showsTheProfileAndReloadsOnPull() {
        openProfile()
        assertEquals("Ann Lee", text(R.id.profile_tv_name))
        assertEquals("120", text(R.id.profile_tv_points))
        assertEquals(account.referralCode, text(R.id.profile_tv_referral_code_value))
        assertEquals("Added", text(R.id.profile_tv_steam_id_value))
        assertEquals("https://server.example/avatars/default.png", avatarUri())
        // The account claimed its daily points an hour ago, so the countdown shows and the redeem
        // button stays hidden.
        assertEquals(View.VISIBLE, view<View>(R.id.points_timer_tv_timer).visibility)
        assertEquals(View.GONE, view<View>(R.id.points_timer_btn_redeem).visibility)
        // The user's id and points are kept for the other screens.
        val repository = UserRepository(app)
        assertEquals(account.id, repository.getUserId())
        assertEquals(120, repository.getPoints())

        // The server now reports 300 points, so only a reload can make the screen show 300.
        account.points = 300
        // The refresh listener is read through reflection and called directly. setRefreshing(true)
        // does not notify the listener, so this is the simplest way to trigger a pull without
        // faking a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(view(R.id.profile_swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        awaitUntil { text(R.id.profile_tv_points) == "300" }
    }

    @Test
    fun avatarPickedFromTheGalleryIsUploadedOnceAllowed() {
        openProfile()
        chooseImageSource(R.id.change_avatar_btn_gallery)
        // Picking the gallery asks for a permission first. The test grants it in the shadow
        // application and then reports the grant to the activity, so the flow goes on to the
        // picker.
        val permissions = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*permissions.requestedPermissions)
        activity.onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        val picture = Uri.parse("content://com.example.gallery/images/7")
        // A 2048-byte stream is registered so the content resolver can open the picked URI; it is
        // small enough to pass the size check that tooBigPictureIsRefused trips.
        shadowOf(activity.contentResolver).registerInputStream(picture, ByteArrayInputStream(ByteArray(2048) { 7 }))
        answerPicker(Intent().setData(picture))

        // The upload is asynchronous. The first wait sees the server store a new avatar path; the
        // second sees the drawee switch to the server host plus that path.
        awaitUntil { account.avatar != "avatars/default.png" }
        awaitUntil { avatarUri() == "https://server.example/" + account.avatar }
    }

    @Test
    fun cameraBranchesOfTheAvatarPicker() {
        openProfile()
        // Camera access refused.
        chooseImageSource(R.id.change_avatar_btn_photo)
        val permissions = shadowOf(activity).lastRequestedPermission
        // The camera branch asks only for the camera permission.
        assertEquals(Manifest.permission.CAMERA, permissions.requestedPermissions.single())
        activity.onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial ends with a toast and starts no picker.
        assertEquals(app.getString(R.string.text_permission_avatar), ShadowToast.getTextOfLatestToast())

        // Allowed, but no camera app.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        chooseImageSource(R.id.change_avatar_btn_photo)
        // The permission is now granted, so no request is made. No activity resolves
        // ACTION_IMAGE_CAPTURE yet, so the fragment shows the no-camera toast instead of launching
        // anything.
        assertEquals(app.getString(R.string.text_no_camera), ShadowToast.getTextOfLatestToast())

        // With a camera app the photo it returns is uploaded.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Shoot" } })
        chooseImageSource(R.id.change_avatar_btn_photo)
        // A camera app returns its thumbnail as a Bitmap in the "data" extra; here it is 64×64
        // pixels.
        answerPicker(Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)))
        awaitUntil { avatarUri() == "https://server.example/" + account.avatar && account.avatar != "avatars/default.png" }
    }

    @Test
    fun tooBigPictureIsRefused() {
        // The permission is granted before the screen opens, so choosing the gallery goes straight
        // to the picker without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        openProfile()
        chooseImageSource(R.id.change_avatar_btn_gallery)
        val picture = Uri.parse("content://com.example.gallery/images/8")
        // 6 × 1024 × 1024 = 6,291,456 bytes, which is over the limit the fragment applies, while
        // the 2048 bytes in the gallery test pass.
        shadowOf(activity.contentResolver).registerInputStream(picture, ByteArrayInputStream(ByteArray(6 * 1024 * 1024)))
        answerPicker(Intent().setData(picture))
        // This is checked without waiting, so the refusal is expected to happen in the result
        // handler before any upload, which is why the server avatar stays at its default.
        assertEquals(app.getString(R.string.error_file_is_too_big), ShadowToast.getTextOfLatestToast())
        assertEquals("avatars/default.png", account.avatar)
    }

    @Test
    fun rowsOpenTheirScreensAndTabs() {
        openProfile()
        val shadow = shadowOf(activity)

        click(R.id.profile_rl_steam)
        // The trade URL screen is started for a result and receives the current URL in the
        // "steamId" extra.
        val tradeUrl = shadow.nextStartedActivityForResult.intent
        assertEquals(TradeUrlActivity::class.java.name, tradeUrl.component!!.className)
        assertEquals(account.tradeUrl, tradeUrl.getStringExtra("steamId"))
        shadow.receiveResult(tradeUrl, Activity.RESULT_OK, Intent().putExtra("steamId", ""))
        // An empty URL handed back clears the label, and any non-empty one shows "Added".
        assertEquals("", text(R.id.profile_tv_steam_id_value))
        click(R.id.profile_rl_steam)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("steamId", "https://x"))
        assertEquals("Added", text(R.id.profile_tv_steam_id_value))

        val pager = activity.findViewById<ViewPager>(R.id.main_view_pager)
        // The referral-code row moves the pager to index 3 and "get more" moves it to 2. The pager
        // is put back on 4 each time so the next click hits the profile again.
        click(R.id.profile_rl_referral_code)
        assertEquals(3, pager.currentItem)
        pager.currentItem = 4
        click(R.id.profile_btn_get_more)
        assertEquals(2, pager.currentItem)
        pager.currentItem = 4
        // Idling lets the page changes settle before the next rows are clicked.
        shadowOf(Looper.getMainLooper()).idle()

        click(R.id.profile_rl_enter_code)
        val enterCode = shadow.nextStartedActivity
        assertEquals(EnterCodeActivity::class.java.name, enterCode.component!!.className)
        // isStackEmpty=false tells EnterCodeActivity that back should simply finish it;
        // EnterCodeActivityTest covers both cases.
        assertEquals(false, enterCode.getBooleanExtra("isStackEmpty", true))
        click(R.id.profile_rl_help)
        assertEquals(HelpActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        click(R.id.profile_rl_contact_us)
        val email = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // The contact email's body carries the user's referral code.
        assertEquals("My referral code: ${account.referralCode}", email.getStringExtra(Intent.EXTRA_TEXT))
        click(R.id.profile_rl_rate_app)
        assertTrue(shadow.nextStartedActivity.data.toString().contains("id=com.pubgskins.android"))
    }

    @Test
    fun logoutSignsOutOnTheServerAndHere() {
        val repository = UserRepository(app)
        // The push registration id is stored both locally and on the server, so the test can check
        // that logout clears both.
        repository.saveFcmRegistrationId("push-1")
        account.pushToken = "push-1"
        openProfile()

        click(R.id.profile_rl_logout)
        // Logout is asynchronous. peekNextStartedActivity does not remove the intent, so
        // nextStartedActivity below still gets it.
        awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Only the CLEAR_TASK bit is compared, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // These checks show logout removed the push token on the server and cleared the stored
        // token, the registration id and the level locally.
        assertNull(account.pushToken)
        assertTrue(repository.getStoredToken().isNullOrEmpty())
        assertTrue(repository.getFcmRegistrationId().isNullOrEmpty())
        assertNull(repository.getLevel())
    }

    @Test
    fun failedLogoutKeepsTheSession() {
        openProfile()
        // With the account gone the server rejects the logout call. The app then shows the
        // server's message, keeps its stored token and starts no screen.
        ApiServer.accounts.remove(account)
        click(R.id.profile_rl_logout)
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Please sign in again" }
        assertEquals(account.token, UserRepository(app).getStoredToken())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun countdownEndShowsRedeemWhichAsksForTheDailyPoints() {
        // The next daily points come in a minute.
        account.dailyClaimedAt = System.currentTimeMillis() - 24 * 3600_000L + 60_000L
        openProfile()
        assertEquals(View.GONE, view<View>(R.id.points_timer_btn_redeem).visibility)
        // Advancing the main looper's clock by two minutes runs the countdown's posted ticks past
        // zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(View.VISIBLE, view<View>(R.id.points_timer_btn_redeem).visibility)

        // A null claim time tells the server the points can be claimed, so the redeem click leads
        // to DailyPointsDialog.
        account.dailyClaimedAt = null
        click(R.id.points_timer_btn_redeem)
        awaitUntil { activity.supportFragmentManager.findFragmentByTag("DailyPointsDialog") != null }
    }

    @Test
    fun aReloadReplacesTheRunningCountdown() {
        // The next daily points come in a minute, but meanwhile they were claimed elsewhere.
        account.dailyClaimedAt = System.currentTimeMillis() - 24 * 3600_000L + 60_000L
        openProfile()
        // The server now says the points were claimed just now, so a reload should start a 24-hour
        // countdown.
        account.dailyClaimedAt = System.currentTimeMillis()
        account.points = 130
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(view(R.id.profile_swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        awaitUntil { text(R.id.profile_tv_points) == "130" }
        // Two minutes is past the old 60-second countdown. If the reload had left that countdown
        // running, the redeem button would now be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(View.GONE, view<View>(R.id.points_timer_btn_redeem).visibility)
    }

    @Test
    fun pointsBroadcastRestartsTheCountdownForOneDay() {
        account.dailyClaimedAt = null
        openProfile()
        assertEquals(View.VISIBLE, view<View>(R.id.points_timer_btn_redeem).visibility)
        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent("points").putExtra("points", 130).putExtra("isTimerUpdateNeeded", true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("130", text(R.id.profile_tv_points))
        assertEquals(View.GONE, view<View>(R.id.points_timer_btn_redeem).visibility)
        // 23 h 58 min in, the countdown is still running; three minutes later, at 24 h 01 min, it
        // has ended. This brackets a one-day countdown started at the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23).plusMinutes(58))
        assertEquals(View.GONE, view<View>(R.id.points_timer_btn_redeem).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertEquals(View.VISIBLE, view<View>(R.id.points_timer_btn_redeem).visibility)
    }

    @Test
    fun pointsBroadcastAfterTheViewIsGoneIsIgnored() {
        openProfile()
        // Detaching destroys the view but keeps the fragment, and its receiver, alive.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent("points").putExtra("points", 130).putExtra("isTimerUpdateNeeded", true))
        // The broadcast is delivered while the fragment has no view. The test passes only if the
        // receiver skips its view updates rather than throwing.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fragment.view)
        // Removing it runs onDestroy, which unregisters the receiver for the tests that follow.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
    }
}
