/*
 * Shows Steam's mobile login page in a WebView and returns the signed-in user's Steam ID to the
 * activity that started it. Cookies are wiped before the page loads. After each page finishes, the
 * steamLogin cookie is checked, and once it holds an ID the ID is returned as the "steamId" extra
 * with RESULT_OK and the activity finishes. If the user backs out, no result is set, so the caller
 * gets Android's default RESULT_CANCELED.
 */
package com.lansaren.android.auth

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pubgskins.android.R
import kotlinx.android.synthetic.main.activity_steam_login.*

class SteamLoginActivity : AppCompatActivity() {

    private val loginUrl = "https://steamcommunity.com/login/mobile"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_steam_login)

        steam_login_wv.settings.javaScriptEnabled = true
        steam_login_wv.webViewClient = createWebViewClient()

        // Wiping cookies before loadUrl means a steamLogin cookie can only come from a login made
        // in this screen, not from an earlier session.
        clearCookies()

        steam_login_wv.loadUrl(loginUrl)
    }

    private fun createWebViewClient() = object : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The Steam ID is the part of the steamLogin cookie value before the first '%'; a
            // steamLogin cookie without '%' holds no Steam ID and is passed over.
            val cookies = CookieManager.getInstance().getCookie(url)
            if (!cookies.isNullOrEmpty()) {
                // Splitting on spaces leaves each piece as "name=value;". For example, in
                // "steamLogin=123%7Cx;" the value starts at index 11 and '%' sits at 14, so the ID
                // taken is "123".
                val allCookies = cookies.split(" ")
                val cookieRawData = allCookies.firstOrNull { it.contains("steamLogin") && it.contains("%") }
                if (cookieRawData != null) {
                    val from = cookieRawData.indexOf("=") + 1
                    val to = cookieRawData.indexOf("%")
                    val steamId = cookieRawData.substring(from, to)

                    val intent = Intent()
                    intent.putExtra("steamId", steamId)
                    finishWithResult(RESULT_OK, intent)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun clearCookies() {
        // API 22 and up clears cookies through CookieManager and flushes to storage; older
        // versions need CookieSyncManager to sync the removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(this)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    // Only RESULT_OK sets a result; RESULT_CANCELED just finishes, and any other code does
    // nothing.
    private fun finishWithResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_CANCELED -> finish()
            Activity.RESULT_OK -> {
                setResult(resultCode, data)
                finish()
            }
        }
    }
}
