/*
 * Runs the sign-in screen. Each social provider's callback writes its token or ID into one shared
 * AccountCredentials and calls LoginPresenter.login with it. The presenter answers through the
 * AuthView methods by showing progress, an error or the code-entry screen. An EMAIL_BLANK error
 * opens EnterEmailDialog when the network is up, and the entered email is added to the same
 * credentials for another login call.
 */
package com.lansaren.android.ui.auth

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.text.SpannableString
import android.text.SpannableStringBuilder
import com.pubgskins.android.R
import com.vk.sdk.VKAccessToken
import com.lansaren.android.GameType
import com.lansaren.android.GameType.CSGO
import com.lansaren.android.GameType.PUBG
import com.lansaren.android.auth.SocialLoginHelper
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType.EMAIL_BLANK
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType.EMAIL_TAKEN
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType.EVERYTHING_ELSE
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType.IO
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.auth.AccountCredentials
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.ui.auth.AuthCallbacks.AuthView
import com.lansaren.android.ui.auth.AuthCallbacks.SocialAuthListener
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.main.profile.enter_code.EnterCodeActivity
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.TextStyler
import com.lansaren.android.util.ViewUtils
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class LoginActivity : AppCompatActivity(), EnterEmailDialog.EmailListener, SocialAuthListener, AuthView {

    private var presenter: LoginPresenter? = null
    private var socialAuth: SocialLoginHelper? = null
    private var emailDialog: EnterEmailDialog? = null
    private var progressDialog: ProcessProgressDialog? = null

    /**
     * Lives as long as the activity and is never cleared: each callback sets only its own field,
     * so values from earlier attempts ride along with every later login call.
     */
    private val loginRequest = AccountCredentials()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initPresenters()
        setupViews()
    }

    override fun onStop() {
        super.onStop()

        // Progress is hidden whenever the activity stops, whatever state a login is in.
        presenter?.refresh()
        hideProgress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded, so the social helper can finish flows it started from this
        // activity.
        socialAuth?.onActivityResult(requestCode, resultCode, data)
    }

    override fun showProgress() {
        progressDialog?.showWithCancelable(false)
    }

    override fun hideProgress() {
        progressDialog?.hide()
    }

    override fun openEnterCode() {
        with(intentFor<EnterCodeActivity>()) {
            // CLEAR_TASK together with NEW_TASK empties the current task, so the code-entry screen
            // becomes its root and Back cannot return to login.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(this)
        }
    }

    override fun showError(errorObject: ErrorObject) {
        // EMAIL_BLANK asks the user for an email instead of showing a toast; any type without a
        // fixed string shows the error's own message.
        when(errorObject.errorType) {
            EMAIL_BLANK -> showEmailDialog()
            EMAIL_TAKEN -> ViewUtils.showToast(this, R.string.error_email_has_taken)
            IO -> ViewUtils.showToast(this, R.string.error_no_internet)
            EVERYTHING_ELSE -> ViewUtils.showToast(this, R.string.error_internal_error)
            else -> ViewUtils.showToast(this, errorObject.message)
        }
    }

    override fun onCancelled() {}

    override fun onTokenReceived(token: String) {
        loginRequest.facebookToken = token
        presenter?.login(loginRequest)
    }

    override fun onFacebookError(message: String?) {
        ViewUtils.showToast(this, message ?: getString(R.string.error_internal_error))
    }

    override fun onVkLoginResult(vkLoginResult: VKAccessToken) {
        // Sets both VK fields before logging in; email is the same field the email path
        // writes.
        loginRequest.vkToken = vkLoginResult.accessToken
        loginRequest.email = vkLoginResult.email
        presenter?.login(loginRequest)
    }

    override fun onVkError(message: String?) {
        ViewUtils.showToast(this, message ?: getString(R.string.error_internal_error))
    }

    override fun onSteamIdReceived(steamId: String) {
        loginRequest.steamId = steamId
        presenter?.login(loginRequest)
    }

    override fun onEmailEntered(email: String) {
        // The email overwrites any earlier email but keeps the token or IDs set earlier, so this
        // retries the previous login.
        loginRequest.email = email
        presenter?.login(loginRequest)
    }

    private fun initPresenters() {
        // Runs before setupViews in onCreate, so these fields are set before any button can be
        // clicked.
        presenter = LoginPresenter(UserRepository(this), this)
        socialAuth = SocialLoginHelper(this, this, this)
        emailDialog = EnterEmailDialog()
        progressDialog = ProcessProgressDialog(this)
    }

    private fun setupViews() {
        val textStyler = TextStyler()

        val tvTitle = find<TypefaceTextView>(R.id.login_tv_title)
        // Reuses the layout text when it is already a SpannableString; otherwise it starts from
        // the plain uppercase app name.
        val titleText = if(tvTitle.text is SpannableString) tvTitle.text as SpannableString else SpannableString(getString(R.string.app_name_uppercase))
        val titleColor = ContextCompat.getColor(this, R.color.color_tutorial_fragment_title)
        val termsText = SpannableStringBuilder(getString(R.string.text_by_signing_you_agree_with, getString(R.string.text_term_and_conditions)))
        // Measured on the unformatted string, so the underline starts two characters before its
        // end; a 30-character string gives 28.
        val termsTextStart = getString(R.string.text_by_signing_you_agree_with).length - 2

        // Selects the GameType constant whose name matches "pubg" ignoring case, and the matching
        // branch styles the title and terms text.
        when(GameType.values().find { it.name.equals("pubg", true) }) {
            PUBG -> {
                // For a 12-character title the split passed is 10 here and 6 in the CSGO branch.
                tvTitle.text = textStyler.colorPrefixBoldRest(titleText.length - 2, titleText, titleColor)
                find<TypefaceTextView>(R.id.login_tv_terms).text = textStyler.underlineFrom(termsText, termsTextStart)
            }

            CSGO -> {
                tvTitle.text = textStyler.colorPrefixBoldRest(titleText.length / 2 , titleText, titleColor)
                find<TypefaceTextView>(R.id.login_tv_terms).text = textStyler.underlineFrom(termsText, termsTextStart)

                // The bounds are the first space and the next space after it; "Win free skins"
                // gives 3 and 8. With no space the first is -1, and the search for the second
                // starts at index 0.
                val boldStart = getString(R.string.text_win_skins).indexOf(" ")
                val boldEnd = getString(R.string.text_win_skins).indexOf(" ",boldStart+1, true)
                find<TypefaceTextView>(R.id.login_tv_subtitle).text = textStyler.boldRange(getString(R.string.text_win_skins),boldStart,boldEnd)
            }

            else -> return
        }

        find<AppCompatImageButton>(R.id.login_btn_fb).onClick { socialAuth?.loginWithFacebook() }

        find<AppCompatImageButton>(R.id.login_btn_vk).onClick { socialAuth?.loginWithVk() }

        find<AppCompatImageButton>(R.id.login_btn_steam).onClick { socialAuth?.loginWithSteam() }

        find<TypefaceTextView>(R.id.login_tv_terms).onClick {
            startActivity<WebViewActivity>(
                    "title" to getString(R.string.text_term_and_conditions),
                    "url" to getString(R.string.term_of_use_url)
            )
        }
    }

    private fun showEmailDialog() {
        // With no network the email dialog is not shown, so an EMAIL_BLANK error gets no visible
        // reaction.
        if(ViewUtils.isNetworkAvailable(this)) {
            // The fragment's own tag is null before its first show; after that it is the tag it
            // was added with.
            emailDialog?.show(supportFragmentManager, emailDialog?.tag)
        }
    }

}
