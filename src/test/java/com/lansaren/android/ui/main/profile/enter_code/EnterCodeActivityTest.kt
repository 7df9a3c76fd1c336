/*
 * Robolectric tests of EnterCodeActivity, whose RecyclerView has a header with a code field and a
 * send button, followed by a row for each redeemed code. Each test signs in with 10 points and
 * adds the promo code "WELCOME" worth 25 on the test server. The tests type into the header and
 * then check the points dialog, the server balance and the history list. They also cover the
 * dialog after a rotation, a rejected code, and how back behaves depending on the "isStackEmpty"
 * extra.
 */
package com.lansaren.android.ui.main.profile.enter_code

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lansaren.android.TestSupport
import com.lansaren.android.TestSupport.awaitUntil
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.server.Account
import com.lansaren.server.ApiServer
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EnterCodeActivityTest {

    private lateinit var account: Account

    @Before
    fun setUp() {
        TestSupport.startServer()
        account = TestSupport.signIn(points = 10)
        ApiServer.addPromoCode("WELCOME", 25)
    }

    /**
     * The default intent carries no extras.
     */
    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), EnterCodeActivity::class.java)) =
        Robolectric.buildActivity(EnterCodeActivity::class.java, intent).setup().get()

    private fun list(activity: EnterCodeActivity) = activity.findViewById<RecyclerView>(R.id.enter_code_rv)

    /**
     * The header is child 0, so callers first wait for the list to lay out; otherwise getChildAt
     * returns null and this throws.
     */
    private fun send(activity: EnterCodeActivity, code: String) {
        val header = list(activity).getChildAt(0)
        header.findViewById<EditText>(R.id.enter_code_et_code).setText(code)
        header.findViewById<View>(R.id.enter_code_btn_send).performClick()
    }

    @Test
    fun redeemedCodeCreditsItsPointsAndJoinsTheHistory() {
        val activity = open()
        // A child count of 1 means only the header is shown. With no history, the "user codes"
        // label is hidden.
        awaitUntil { list(activity).childCount == 1 }
        assertEquals(View.GONE, list(activity).getChildAt(0).findViewById<View>(R.id.enter_code_tv_user_codes_label).visibility)

        // The padded lowercase input still redeems WELCOME, so the code is normalised somewhere
        // between the field and the server.
        send(activity, " welcome ")
        awaitUntil { activity.supportFragmentManager.findFragmentByTag("CodePointsDialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("CodePointsDialog") as RedeemPointsDialog).dialog!!
        assertEquals("25", dialog.findViewById<TextView>(R.id.dialog_free_points_tv_points).text.toString())
        assertEquals("You got 25 points for the code",
            dialog.findViewById<TextView>(R.id.dialog_free_points_tv_got_free_points_text).text.toString())
        // 10 starting points + 25 from the code = 35 on the server.
        assertEquals(35, account.points)

        // A new activity loads the history again: the header plus one row, with the label now
        // visible.
        val again = open()
        awaitUntil { list(again).childCount == 2 }
        assertEquals(View.VISIBLE, list(again).getChildAt(0).findViewById<View>(R.id.enter_code_tv_user_codes_label).visibility)
        val row = list(again).getChildAt(1)
        assertEquals("Promo code", row.findViewById<TextView>(R.id.enter_code_history_tv_title).text.toString())
        assertEquals("+25", row.findViewById<TextView>(R.id.enter_code_history_tv_reward).text.toString())
        // Only the prefix is checked; whatever follows the comma is not asserted.
        assertTrue(row.findViewById<TextView>(R.id.enter_code_history_tv_code).text.startsWith("WELCOME, "))
    }

    @Test
    fun pointsDialogClosesWithOkAfterRotation() {
        val controller = Robolectric.buildActivity(EnterCodeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EnterCodeActivity::class.java)).setup()
        awaitUntil { list(controller.get()).childCount == 1 }
        send(controller.get(), "WELCOME")
        awaitUntil { controller.get().supportFragmentManager.findFragmentByTag("CodePointsDialog") != null }

        // recreate() stands in for a configuration change. The FragmentManager restores the dialog
        // under the same tag in the new activity, which is why the tag lookup below uses the
        // recreated instance.
        controller.recreate()
        val fragments = controller.get().supportFragmentManager
        (fragments.findFragmentByTag("CodePointsDialog") as RedeemPointsDialog).dialog!!
            .findViewById<View>(R.id.dialog_free_points_btn_ok).performClick()
        // Idling runs the dismissal's fragment transaction so the tag lookup sees the dialog
        // removed.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fragments.findFragmentByTag("CodePointsDialog"))
    }

    @Test
    fun rejectedCodeShowsTheServersMessage() {
        val activity = open()
        awaitUntil { list(activity).childCount == 1 }
        send(activity, "NOPE")
        // The server's rejection text is shown as is, and the balance stays at 10.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "This code does not exist" }
        assertEquals(10, account.points)
    }

    @Test
    fun backGoesToMainScreenOnlyWhenOpenedFromSignIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Opened from sign-in, the intent has no isStackEmpty=false. Back then starts MainActivity
        // in a cleared new task instead of finishing, so the activity is not finishing.
        login.openEnterCode()
        val fromSignIn = open(shadowOf(login).nextStartedActivity)
        fromSignIn.findViewById<View>(R.id.enter_code_iv_back).performClick()
        val main = shadowOf(fromSignIn).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Both flags are masked out and compared together, so the test fails if either one is
        // missing.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK,
            main.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        assertFalse(fromSignIn.isFinishing)

        val fromProfile = open(Intent(RuntimeEnvironment.getApplication(), EnterCodeActivity::class.java).putExtra("isStackEmpty", false))
        // With isStackEmpty=false, back just finishes and returns to the profile beneath it.
        fromProfile.onBackPressed()
        assertTrue(fromProfile.isFinishing)
    }
}
