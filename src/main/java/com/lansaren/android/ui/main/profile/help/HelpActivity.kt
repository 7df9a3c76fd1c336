/*
 * Shows a help screen with a back button and three rows: FAQ, privacy policy and terms. Each row
 * opens WebViewActivity with a title and a URL, both taken from string resources.
 */
package com.lansaren.android.ui.main.profile.help

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.pubgskins.android.R
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import kotlinx.android.synthetic.main.activity_help.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)

        help_iv_back.onClick {
            finish()
        }

        help_rl_faq.onClick {
            openWebPage(R.string.text_faq, R.string.faq_url)
        }

        help_rl_privacy_policy.onClick {
            openWebPage(R.string.text_privacy_policy, R.string.privacy_policy_url)
        }

        help_rl_terms.onClick {
            openWebPage(R.string.text_term_and_conditions, R.string.term_of_use_url)
        }
    }

    /**
     * Both arguments are string resource IDs. They are resolved here, so the "title" and "url"
     * extras carry the final text, not the IDs.
     */
    private fun openWebPage(title: Int, url: Int) {
        val titleString = getString(title)
        val urlString = getString(url)

        startActivity<WebViewActivity>("title" to titleString, "url" to urlString)
    }
}
