/*
 * Lets the user edit and save a trade URL. The field is prefilled from the "steamId" extra. A
 * non-empty entry is sent through TradeUrlPresenter, and once it is saved the text is returned
 * under the same key with RESULT_OK. As the presenter's View2, the activity drives the progress
 * dialog, keyboard hiding and error toasts. The link row opens a Custom Tab. onDestroy calls
 * refresh so the presenter drops pending subscriptions.
 */
package com.lansaren.android.ui.main.profile.tradeUrl

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import com.pubgskins.android.R
import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.util.showToast
import kotlinx.android.synthetic.main.activity_trade_url.*
import org.jetbrains.anko.onClick

class TradeUrlActivity : AppCompatActivity(), TradeUrlContract.View2 {

    /**
     * Set in onCreate; the null checks only guard calls made before that.
     */
    private var presenter: TradeUrlContract.Presenter? = null
    private var loadingDialog: ProcessProgressDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_trade_url)
        loadingDialog = ProcessProgressDialog(this)

        presenter = TradeUrlPresenter(this, UserRepository(this))

        // The same "steamId" key is used for the incoming value and for the result in
        // onTradeUrlSaved.
        val tradeUrl = intent.getStringExtra("steamId")
        if (!tradeUrl.isNullOrEmpty()){
            trade_url_et_trade_url.setText(tradeUrl)
        }

        trade_url_tv_link.onClick {
            openSteamLink()
        }

        trade_url_btn_apply.onClick {
            applyTradeUrl()
        }

        trade_url_iv_back.onClick {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // refresh clears the presenter's subscriptions, so a request still running does not call
        // back into this destroyed activity.
        presenter?.refresh()
    }

    override fun onTradeUrlSaved() {
        val result = Intent()
        // Returns the field's current text untrimmed, the same text that applyTradeUrl submitted.
        result.putExtra("steamId", trade_url_et_trade_url.text.toString())
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun showError(errorObject: ErrorObject) {
        // IO errors show the no-internet message and EVERYTHING_ELSE shows a generic internal
        // error. Any other type shows the message carried by the error object.
        when (errorObject.errorType) {
            ErrorMapper.ErrorType.IO -> showToast(R.string.error_no_internet)
            ErrorMapper.ErrorType.EVERYTHING_ELSE -> showToast(R.string.error_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun showLoading() {
        // Not cancelable, so the user cannot dismiss the dialog while the update runs.
        loadingDialog?.showWithCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(trade_url_et_trade_url?.windowToken, 0)
    }

    private fun applyTradeUrl() {
        // Only an empty field is rejected; a field of only spaces is still submitted.
        if (trade_url_et_trade_url.getText().isNotEmpty()) {
            presenter?.submitTradeUrl(trade_url_et_trade_url.getText().toString())
        } else {
            showToast(R.string.error_empty_trade_url)
        }
    }

    private fun openSteamLink() {
        // launchUrl throws ActivityNotFoundException when no app can open the URL, and this
        // handler turns that into a toast.
        try {
            val url = getString(R.string.text_link_to_steam)
            launchCustomTab(url)
        } catch (e: ActivityNotFoundException) {
            showToast(R.string.error_no_browser)
        }
    }

    private fun launchCustomTab(url: String) {
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        // Sets the Custom Tab toolbar colour from the app's main black colour resource.
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.color_main_black))
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(this, Uri.parse(url))
    }
}
