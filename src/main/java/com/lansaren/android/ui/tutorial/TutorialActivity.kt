/*
 * Hosts the onboarding pager: TutorialPagerAdapter supplies the pages and the circle indicator
 * tracks the same ViewPager.
 */
package com.lansaren.android.ui.tutorial

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.pubgskins.android.R
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.widget.CirclePageIndicator

class TutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        findViewById<ViewPager>(R.id.tutorial_view_pager).adapter =
            TutorialPagerAdapter(supportFragmentManager, this)

        findViewById<CirclePageIndicator>(R.id.tutorial_indicator).setViewPager(findViewById(R.id.tutorial_view_pager))

        findViewById<TextView>(R.id.tutorial_tv_skip).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing takes the tutorial off the back stack, so Back from login does not return
            // here; the continue button in TutorialPageFragment does the same.
            finish()
        }
    }
}
