/*
 * Robolectric tests of the Help screen and WebViewActivity. Each Help row starts WebViewActivity
 * with a "title" and a "url" extra; the page shows the title in its toolbar. It loads the content
 * host, then the url extra, then the default locale's language code, unless "isExternalLink" is
 * set, in which case the url is loaded as given. The tests change the default locale, and @After
 * restores it so later tests are unaffected.
 */
package com.lansaren.android.ui.main.profile.web_view

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.lansaren.android.ui.main.profile.help.HelpActivity
import com.pubgskins.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HelpAndWebViewTest {

    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    private fun openPage(intent: Intent): WebViewActivity {
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(intent.getStringExtra("title"), page.findViewById<TextView>(R.id.activity_web_view_toolbar_title).text.toString())
        return page
    }

    /**
     * ShadowWebView records the last URL passed to loadUrl without any network access.
     */
    private fun loadedUrl(page: WebViewActivity) = shadowOf(page.findViewById<WebView>(R.id.activity_web_view_wv)).lastLoadedUrl

    @Test
    fun helpRowsOpenTheirPagesOnTheContentHost() {
        // Locale.US gives the suffix "en"; only the language is appended, not the country.
        Locale.setDefault(Locale.US)
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val rows = mapOf(R.id.help_rl_faq to R.string.text_faq, R.id.help_rl_privacy_policy to R.string.text_privacy_policy,
            R.id.help_rl_terms to R.string.text_term_and_conditions)
        for ((row, title) in rows) {
            help.findViewById<View>(row).performClick()
            val intent = shadowOf(help).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            assertEquals(help.getString(title), intent.getStringExtra("title"))
            assertEquals("https://content.example/${intent.getStringExtra("url")}en", loadedUrl(openPage(intent)))
        }
        help.findViewById<View>(R.id.help_iv_back).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun languageSuffixAndExternalLinks() {
        Locale.setDefault(Locale("ru", "RU"))
        val app = RuntimeEnvironment.getApplication()
        val levels = openPage(Intent(app, WebViewActivity::class.java).putExtra("title", "Levels").putExtra("url", "levels_"))
        // "levels_" + "ru" from ru_RU gives levels_ru.
        assertEquals("https://content.example/levels_ru", loadedUrl(levels))

        val external = openPage(Intent(app, WebViewActivity::class.java).putExtra("title", "Offer")
            .putExtra("url", "https://offers.example/page").putExtra("isExternalLink", true))
        assertEquals("https://offers.example/page", loadedUrl(external))
    }
}
