/*
 * Shows a titled web page in a WebView, driven by three intent extras: a title, a url and an
 * external-link flag. onCreate sets up the toolbar and, on API 21 and later, allows mixed content.
 * It then hands the url to loadContent, which either loads it as given or builds a content-host
 * address ending in the code from getLanguageCode.
 */
package com.lansaren.android.ui.main.profile.web_view

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pubgskins.android.R
import com.lansaren.android.ui.widget.TypefaceTextView
import java.util.Locale

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val title = intent.getStringExtra("title")
        val page = intent.getStringExtra("url")
        // A missing extra counts as false, so a caller that omits it gets the content-host form.
        val isLink = intent.getBooleanExtra("isExternalLink", false)
        setupToolbar(title)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val settings = findViewById<WebView>(R.id.activity_web_view_wv).settings
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        val webView = findViewById<WebView>(R.id.activity_web_view_wv)
        loadContent(page, isLink, webView)
    }

    private fun setupToolbar(title: String?) {
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_web_view_toolbar))
        // The title and back arrow are set only when the toolbar became the action bar; the
        // default title is hidden so the custom text view shows it alone.
        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            val toolbar = findViewById<Toolbar>(R.id.activity_web_view_toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
            toolbar.setNavigationOnClickListener {
                this.finish()
            }
            findViewById<TypefaceTextView>(R.id.activity_web_view_toolbar_title).text = title
        }
    }

    // External links are opened as given; otherwise the path is resolved on the content host with a language suffix.
    private fun loadContent(url: String?, isFullLink: Boolean, webView: WebView) {
        when {
            isFullLink -> {
                // With a WebViewClient set, links followed inside the page load in this WebView
                // instead of being handed to another app.
                webView.webViewClient = WebViewClient()
                webView.loadUrl(url)
            }
            !isFullLink -> webView.loadUrl("https://content.example/$url${getLanguageCode()}")
        }
    }

    private fun getLanguageCode(): String {
        // This reads the country of the default locale, not its language: country RU or UA in any
        // case gives "ru", and every other country, an empty one included, gives "en".
        val country = Locale.getDefault().country
        val language = when {
            country.equals("ru", true) || country.equals("ua", true) -> "ru"
            else -> "en"
        }
        return language
    }
}
