/*
 * Shows a web offerwall inside a WebView for the user named in the launching intent. onCreate
 * reads the "title" and "userId" extras, passes the title to setupToolbar and the user id to
 * loadWebPage, which builds the page address from string resources and loads it. The toolbar's
 * back-arrow navigation icon finishes the activity through closeClickListener.
 */
package com.lansaren.android.ui.main.payment_page.offerwalls

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.pubgskins.android.R
import com.lansaren.android.ui.widget.TypefaceTextView

class AdGateMediaWebActivity : AppCompatActivity() {

    /**
     * Attached as the toolbar navigation click handler, so tapping the back arrow closes this
     * screen.
     */
    private val closeClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Either extra may be absent, in which case getStringExtra returns null and that null is
        // passed on unchanged.
        val title = intent.getStringExtra("title")
        val userId = intent.getStringExtra("userId")
        setupToolbar(title)
        loadWebPage(userId)
    }


    private fun setupToolbar(title: String?) {
        setSupportActionBar(findViewById(R.id.activity_web_view_toolbar))
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            val toolbar = findViewById<Toolbar>(R.id.activity_web_view_toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
            toolbar.setNavigationOnClickListener(closeClickListener)
        }
        // This runs whether or not an action bar was obtained, so the toolbar ends up GONE while
        // the separate title view still receives the title text.
        findViewById<Toolbar>(R.id.activity_web_view_toolbar).setVisibility(View.GONE)
        findViewById<TypefaceTextView>(R.id.activity_web_view_toolbar_title).setText(title)
    }

    private fun loadWebPage(userId: String?) {
        val webview = findViewById<WebView>(R.id.activity_web_view_wv)
        // JavaScript and automatic window opening are enabled before the load, so the page's
        // scripts run from the first load.
        webview.getSettings().setJavaScriptEnabled(true)
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)

        // setMixedContentMode exists only from Lollipop on, so earlier versions skip it;
        // NEVER_ALLOW blocks insecure subresources on a secure page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        // The format resource receives the key resource as its first argument and the user id as
        // its second.
        webview.loadUrl(
                getString(
                        R.string.text_format_adgatemedia_link,
                        getString(R.string.adgatemedia_key),
                        userId)
        )
    }
}
