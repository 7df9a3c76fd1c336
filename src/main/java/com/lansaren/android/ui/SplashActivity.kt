/*
 * Routes app launch by stored login state: with no saved token, or an empty one, the tutorial
 * opens, otherwise the main screen. The splash then finishes, so Back does not return to it.
 */
package com.lansaren.android.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.lansaren.android.data.preferences.AppPreferences
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.tutorial.TutorialActivity
import org.jetbrains.anko.startActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = AppPreferences(this)
        val token = prefs.getToken()
        if(token.isNullOrEmpty()) {
            startActivity<TutorialActivity>()
        }
        else {
            startActivity<MainActivity>()
        }
        finish()
    }

}
