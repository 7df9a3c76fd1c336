/*
 * Robolectric tests of TutorialActivity: a ViewPager with four pages, first a welcome page with
 * styled title and subtitle, then three pages filled from the tutorial string arrays. A
 * CirclePageIndicator is bound to the pager. Both Skip and the Continue button on the last page
 * open LoginActivity and finish the tutorial. A further test lays out and draws the indicator into
 * a recording Canvas to check where its circles fall.
 */
package com.lansaren.android.ui.tutorial

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.support.v4.view.ViewPager
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.widget.CirclePageIndicator
import com.pubgskins.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorialActivityTest {

    /**
     * Built in the initializer; JUnit creates a new instance per test, so each test gets a fresh
     * activity.
     */
    private val activity = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
    private val pager = activity.findViewById<ViewPager>(R.id.tutorial_view_pager)!!

    private fun page(position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        // Idling first lets the pager commit the fragment for a newly selected page. The tag is
        // the "android:switcher:<pagerId>:<position>" name FragmentPagerAdapter gives its
        // fragments.
        return activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.tutorial_view_pager}:$position")!!.view!!
    }

    private fun assertOpensLogin() {
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun walkingThePagesEndsAtLogin() {
        assertEquals(4, pager.adapter!!.count)
        val title = page(0).findViewById<TextView>(R.id.tutorial_welcome_tv_title)!!.text as Spanned
        assertEquals(activity.getString(R.string.app_name_uppercase), title.toString())
        // The welcome title carries exactly one colour span and the subtitle exactly one style
        // span.
        assertEquals(1, title.getSpans(0, title.length, ForegroundColorSpan::class.java).size)
        val subtitle = page(0).findViewById<TextView>(R.id.tutorial_welcome_subtitle)!!.text as Spanned
        assertEquals(1, subtitle.getSpans(0, subtitle.length, StyleSpan::class.java).size)

        val selected = mutableListOf<Int>()
        activity.findViewById<CirclePageIndicator>(R.id.tutorial_indicator)!!.setOnPageChangeListener(
            object : ViewPager.SimpleOnPageChangeListener() {
                // The listener is set on the indicator, not the pager. It only hears page changes
                // if the indicator forwards the pager's callbacks.
                override fun onPageSelected(position: Int) { selected.add(position) }
            })
        val titles = activity.resources.getStringArray(R.array.tutorial_titles)
        val messages = activity.resources.getStringArray(R.array.tutorial_messages)
        for (position in 1..3) {
            pager.currentItem = position
            val view = page(position)
            // Page n takes entry n − 1 of the arrays because page 0 is the welcome page; for
            // example, page 3 shows titles[2].
            assertEquals(titles[position - 1], view.findViewById<TextView>(R.id.fragment_tutorial_tv_title)!!.text.toString())
            assertEquals(messages[position - 1], view.findViewById<TextView>(R.id.fragment_tutorial_tv_message)!!.text.toString())
            assertNotNull(view.findViewById<ImageView>(R.id.fragment_tutorial_iv)!!.drawable)
            // Only the last page, position 3, shows the Continue button.
            assertEquals(if (position == 3) View.VISIBLE else View.GONE,
                view.findViewById<View>(R.id.fragment_tutorial_btn_continue)!!.visibility)
        }
        // The indicator is bound to the pager: it saw each page change.
        assertEquals(listOf(1, 2, 3), selected)

        page(3).findViewById<View>(R.id.fragment_tutorial_btn_continue)!!.performClick()
        assertOpensLogin()
    }

    @Test
    fun theIndicatorDotsAreCentredAndTheRingFitsItsHeight() {
        val indicator = activity.findViewById<CirclePageIndicator>(R.id.tutorial_indicator)!!
        // Zero padding makes the 320 px width the whole drawing area, so centred dots should
        // average 160.
        indicator.setPadding(0, 0, 0, 0)
        // The selected ring and dot, on the first page and then on the last.
        val circles = mutableListOf<FloatArray>()
        for (position in listOf(0, 3)) {
            pager.currentItem = position
            // The height is UNSPECIFIED so the indicator picks its own height, which the ring
            // check below uses.
            indicator.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            indicator.layout(0, 0, 320, indicator.measuredHeight)
            // The Canvas subclass only records each circle's centre and radius instead of
            // painting.
            indicator.draw(object : Canvas() {
                override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { circles.add(floatArrayOf(cx, cy, radius)) }
            })
        }
        // The first circle recorded comes from the draw on page 0 and the last from the draw on
        // page 3. For example, x = 130 and x = 190 average to 160; this must hold within 0.5 px.
        assertEquals(160f, (circles.first()[0] + circles.last()[0]) / 2, 0.5f)
        // Every recorded circle, from both draws, must fit between 0 and the measured height, so
        // the ring is not clipped at the top or bottom.
        circles.forEach { assertTrue(it[1] - it[2] >= 0 && it[1] + it[2] <= indicator.measuredHeight) }
    }

    @Test
    fun skipOpensLogin() {
        activity.findViewById<View>(R.id.tutorial_tv_skip)!!.performClick()
        assertOpensLogin()
    }
}
