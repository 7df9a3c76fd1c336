/*
 * A single Robolectric test of the invite tab. It signs in an account on ApiServer that has
 * invited one level-3 user, opens MainActivity, switches the ViewPager to index 3, and waits until
 * the list has a header row and one invited-user row. It then checks that row's name, level,
 * points and avatar. Finally it checks that tapping the referral area shares, through a chooser, a
 * message carrying the referral code.
 */
package com.lansaren.android.ui.main.invite

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.lansaren.android.TestSupport
import com.lansaren.android.TestSupport.awaitUntil
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.server.ApiServer
import com.pubgskins.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InviteUsersFragmentTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    @Test
    fun inviteTabListsInvitedUsersAndSharesTheCode() {
        // The signed-in account's first and last name appear in the share message checked below.
        val me = TestSupport.signIn(account = ApiServer.createUser("ann@example.com", firstName = "Ann", lastName = "Lee"))
        val friend = ApiServer.createUser("bob@example.com", firstName = "Bob")
        // The level and the invited list are changed on the server objects before the activity
        // requests them.
        friend.level = 3
        me.invited.add(friend)

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Sets the pager index directly instead of tapping a tab; invite_rv is read from that
        // page.
        activity.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 3
        // lazy delays the lookup until first use, which comes after the page switch.
        val list by lazy { activity.findViewById<RecyclerView>(R.id.invite_rv) }
        // Reads a TextView's text from the row at the given child index.
        fun text(row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id).text.toString()
        // The code comes with the profile, which the neighbouring Profile tab loads.
        awaitUntil { list.childCount == 2 && text(0, R.id.invite_users_tv_referral_code) == me.referralCode }

        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.invite_tv_user_codes_label).visibility)
        assertEquals("Bob", text(1, R.id.item_invited_tv_name))
        assertEquals("3", text(1, R.id.item_invited_tv_level))
        assertEquals("+50", text(1, R.id.item_invited_tv_points))
        assertEquals("https://app.example/avatars/default.png",
            list.getChildAt(1).findViewById<SimpleDraweeView>(R.id.item_invited_iv_avatar).imageUri.toString())

        // The referral row's click sends its share intent wrapped in ACTION_CHOOSER.
        list.getChildAt(0).findViewById<View>(R.id.invite_rl_referral).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The actual ACTION_SEND intent is carried inside the chooser's EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val message = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The message doubles as the assertion text, so a failure prints what was shared.
        assertTrue(message, message.startsWith("Ann Lee invites you") && message.contains(me.referralCode) &&
            message.contains("id=com.pubgskins.android"))
        // Destroying the screen stops the winners strip's scrolling on the Cases tab.
        controller.pause().stop().destroy()
    }
}
