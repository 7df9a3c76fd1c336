/*
 * Shows the signed-in user's profile as one page of a ViewPager and routes the page's actions.
 * onActivityCreated builds the presenter, dialogs and permission handler, then wires the clicks,
 * asks the presenter to load the profile and registers a local receiver for "points" broadcasts.
 * The presenter answers through the ProfileListener methods, and onUserLoaded keeps the user,
 * binds the views, starts the timer and rebroadcasts the user. An avatar change runs from
 * ImageSourceDialog to PermissionHandler, back through onRequestPermissionsResult or
 * onActivityResult, then through permissionCallback to presenter.changeAvatar.
 */
package com.lansaren.android.ui.main.profile

import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.crashlytics.android.Crashlytics
import com.pubgskins.android.R
import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.user.User
import com.lansaren.android.notification.PushRegistrar
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.dialog.ImageSourceDialog
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.main.ActivityCallbacks
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.main.MainSection
import com.lansaren.android.ui.main.profile.enter_code.EnterCodeActivity
import com.lansaren.android.ui.main.profile.help.HelpActivity
import com.lansaren.android.ui.main.profile.tradeUrl.TradeUrlActivity
import com.lansaren.android.ui.permission.PermissionHandler
import com.lansaren.android.util.ViewUtils
import com.lansaren.android.util.showToast

import kotlinx.android.synthetic.main.fragment_profile.*
import org.jetbrains.anko.email
import org.jetbrains.anko.onClick
import org.jetbrains.anko.support.v4.startActivity

class ProfileFragment : Fragment(), ActivityCallbacks, ProfileView.ProfileListener {

    /**
     * Stays null until initPresenters runs in onActivityCreated, and the safe calls make any
     * earlier use do nothing.
     */
    private var presenter: ProfileView.ProfileEditor? = null
    private var progressDialog: ProcessProgressDialog? = null
    private var editPhotoDialog: ImageSourceDialog? = null
    private var permissionHandler: PermissionHandler? = null
    private var viewPager: ViewPager? = null
    /**
     * Last user from onUserLoaded and null before the first load, so sendFeedbackEmail and
     * openTradeUrl must cope with null.
     */
    private var user: User? = null
    /**
     * Marks results from TradeUrlActivity in onActivityResult, where the two PermissionHandler
     * codes are checked first, so it must differ from both.
     */
    private val tradeUrlRequestCode = 244

    /**
     * The dialog's two choices only ask for a permission, passing the fragment itself rather than
     * this object, so the outcome comes back through the fragment's result methods.
     */
    private val editPhotoListener = object : ImageSourceDialog.ImageSourceCallback {
        override fun onTakePhoto() {
            permissionHandler?.requestPermission(PermissionHandler.requestCodes.takePhotoCode(), this@ProfileFragment)
        }

        override fun onPickFromGallery() {
            permissionHandler?.requestPermission(PermissionHandler.requestCodes.pickImageCode(), this@ProfileFragment)
        }
    }

    /**
     * PermissionHandler reports outcomes here, and only a chosen image reaches the presenter,
     * while each failure ends as a toast.
     */
    private val permissionCallback = object : PermissionHandler.PermissionCallback {
        override fun onImageSelected(imageURI: String) {
            presenter?.changeAvatar(imageURI)
        }

        override fun onFileTooBig() {
            showToast(getString(R.string.error_file_is_too_big))
        }

        override fun onNoCamera() {
            showToast(getString(R.string.text_no_camera))
        }

        override fun onAvatarPermissionDenied() {
            showToast(getString(R.string.text_permission_avatar))
        }

        override fun onInternalError() {
            showToast(getString(R.string.error_internal_error))
        }
    }

    private val pointsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Missing extras fall back to 0 and false.
            val points = intent?.getIntExtra("points", 0)
            val startTimer = intent?.getBooleanExtra("isTimerUpdateNeeded", false)

            // Safe calls, because this receiver stays registered until onDestroy, which is after
            // the view is gone.
            profile_tv_points?.text = "$points"
            // startTimer is a nullable Boolean, so only an explicit true starts the timer.
            if (startTimer == true) profile_rl_progress_container?.setAndStartTimer()

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment must sit directly in a ViewPager, since this cast throws otherwise, and the
        // pager is kept for the section jumps in setupClickListeners.
        viewPager = container as ViewPager

        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This must run first, because the click handlers and loadProfile use the presenter and
        // dialogs it creates.
        initPresenters()
        setupClickListeners()
        presenter?.loadProfile()
        registerPointsReceiver()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHandler?.handleRequestPermissionsResult(requestCode, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, so a dismissed trade URL screen leaves the
        // label and user.tradeUrl as they were.
        if (resultCode != RESULT_OK) return

        // Photo results go back to the handler, which then calls permissionCallback.
        if (requestCode == PermissionHandler.requestCodes.takePhotoCode()
                || requestCode == PermissionHandler.requestCodes.pickImageCode()) {
            permissionHandler?.handleActivityResult(requestCode, data)
        } else if (requestCode == tradeUrlRequestCode) {
            handleTradeUrlResult(data)
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides any open progress dialog and ends the swipe spinner, so the page does not come
        // back still spinning.
        progressDialog?.hide()
        presenter?.refresh()
        stopRefreshing()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver was registered in onActivityCreated with the same LocalBroadcastManager,
        // and it is removed only here.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(pointsReceiver)
        profile_rl_progress_container?.cancelTimer()
    }

    /**
     * Both getters read the Bundle built by newInstance, and a fragment made any other way has no
     * arguments, so the !! throws.
     */
    override val title: String
        get() = arguments!!.getString("title")

    override val drawableRes: Int
        get() = arguments!!.getInt("drawable")

    override fun onUserLoaded(user: User) {
        this.user = user
        bindUser(user)
        // Unlike the receiver, this uses the container without a safe call, so the presenter must
        // call back only while the view exists.
        profile_rl_progress_container.setAndStartTimer(user.dailyPointsAvailableIn)
        // Sends the user under the action "user" for any local receiver in the app.
        broadcastUser(user)
    }

    override fun stopRefreshing() {
        profile_swipe_refresh?.isRefreshing = false
    }

    override fun onApiError(errorObject: ErrorObject) {
        showErrorMessage(this, errorObject)
    }

    override fun hideLoading() {
        progressDialog?.hide()
    }

    override fun showProgress() {
        progressDialog?.showWithCancelable(false)
    }

    /**
     * Unregisters push first, then starts LoginActivity with CLEAR_TASK and NEW_TASK, which clears
     * the current task so Back cannot return to the profile.
     */
    override fun onSignOut() {
        val userRepo = UserRepository(activity!!)
        PushRegistrar(userRepo).unregister()

        activity!!.startActivity(Intent(activity, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    override fun onAvatarChanged(avatarUrl: String) {
        // avatarUrl is a path relative to the server base, as is user.avatarPath in bindUser.
        ViewUtils.loadImage(profile_iv_avatar, "https://server.example/" + avatarUrl)
    }

    private fun showErrorMessage(fragment: ProfileFragment, errorObject: ErrorObject) {
        // IO errors show the no-internet text and EVERYTHING_ELSE shows the generic error, while
        // any other type shows the server's own message.
        when {
            errorObject.errorType === ErrorMapper.ErrorType.IO -> fragment.showToast(R.string.error_no_internet)
            errorObject.errorType === ErrorMapper.ErrorType.EVERYTHING_ELSE -> fragment.showToast(R.string.error_internal_error)
            else -> fragment.showToast(errorObject.message)
        }
    }

    private fun bindUser(user: User) {
        ViewUtils.loadImage(profile_iv_avatar, "https://server.example/" + user.avatarPath)
        profile_tv_name.text = "${user.name} ${user.surname}"
        profile_tv_points.text = "${user.points}"
        profile_tv_referral_code_value.text = "${user.referralCode}"
        // The label is set only when a trade URL exists, and otherwise it keeps the layout's text.
        if (user.tradeUrl != null) profile_tv_steam_id_value.text = getString(R.string.text_added)
    }

    private fun setupClickListeners() {
        profile_rl_steam.onClick {
            openTradeUrl()
        }

        profile_rl_referral_code.onClick {
            // The enum ordinal is used as the page index, so MainSection's order must match the
            // pager's page order.
            viewPager?.currentItem = MainSection.INVITE_USERS.ordinal
        }

        profile_rl_enter_code.onClick {
            startActivity<EnterCodeActivity>("isStackEmpty" to false)
        }

        profile_rl_help.onClick {
            startActivity<HelpActivity>()
        }

        profile_rl_contact_us.onClick {
            sendFeedbackEmail()
        }

        profile_rl_logout.onClick {
            presenter?.logout()
        }

        profile_btn_get_more.onClick {
            viewPager?.currentItem = MainSection.PAYMENT_PAGE.ordinal
        }

        profile_iv_avatar.onClick {
            showEditPhotoDialog()
        }

        profile_rl_rate_app.onClick {
            ViewUtils.openPlayStore(activity!!)
        }

        // Pull to refresh reloads the profile, and the spinner is stopped when the presenter calls
        // stopRefreshing.
        profile_swipe_refresh.setOnRefreshListener {
            presenter?.loadProfile()
        }

        profile_rl_progress_container.setRedeemListener {
           // The Boolean result, true when some receiver took the broadcast, is ignored here.
           sendMainBroadcast()
        }
    }

    private fun sendFeedbackEmail() {

        // A missing referral code is logged as a non-fatal error, but the email is still sent,
        // with "unknown" as the code.
        if (user?.referralCode == null) {
            Crashlytics.logException(Exception("User model is null"))
        }
        val body = String.format(getString(R.string.text_format_referral_code), user?.referralCode ?: "unknown")

        activity!!.email(getString(R.string.contact_email),
                "${getString(R.string.app_name)} Android Feedback",
                body)
    }

    private fun openTradeUrl() {
        val intent = Intent(activity!!, TradeUrlActivity::class.java)
        // Passes the current trade URL under the key "steamId", or null if no user is loaded yet,
        // and handleTradeUrlResult reads the same key back.
        intent.putExtra("steamId", user?.tradeUrl)

        startActivityForResult(intent, tradeUrlRequestCode)
    }

    private fun showEditPhotoDialog() {
        // editPhotoDialog is null before initPresenters, in which case the tap does nothing.
        editPhotoDialog?.show(activity!!.supportFragmentManager, "EditPhotoDialog")
    }

    private fun initPresenters() {
        // The fragment passes itself as the listener that receives the presenter's results.
        presenter = ProfilePresenterImpl(this, UserRepository(activity!!))
        progressDialog = ProcessProgressDialog(activity!!)
        editPhotoDialog = ImageSourceDialog().apply {
            setCallback(editPhotoListener)
        }
        permissionHandler = PermissionHandler(activity!!, permissionCallback)
    }

    private fun handleTradeUrlResult(intent: Intent?) {
        val tradeUrl = intent?.getStringExtra("steamId")
        // A missing or empty tradeUrl blanks the label. user.tradeUrl takes the value even when
        // null, so the next openTradeUrl passes it on.
        profile_tv_steam_id_value.text =
                if (tradeUrl.isNullOrEmpty()) "" else getString(R.string.steam_id_added)
        // Keeps the local user in step, so a later openTradeUrl or screen rebind sees the new
        // value without reloading.
        user?.setTradeUrl(tradeUrl)
    }

    private fun registerPointsReceiver() {
        // The action "points" must match whatever sends the points update, or pointsReceiver never
        // fires.
        val intentFilter = IntentFilter("points")
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(pointsReceiver, intentFilter)
    }

    private fun sendMainBroadcast(): Boolean {
        return LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent(MainActivity.getAction()))
    }

    private fun broadcastUser(user: User) {
        // Uses the action and the extra key "user", which receivers must use to read it back.
        val intent = Intent("user").apply {
            putExtra("user", user)
        }

        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    companion object {
        /**
         * These arguments are read back by title and drawableRes, and their keys must match.
         */
        fun newInstance(title: String, drawable: Int): ProfileFragment {
            val fragment = ProfileFragment()
            val arguments = Bundle()
            arguments.putString("title", title)
            arguments.putInt("drawable", drawable)
            fragment.arguments = arguments

            return fragment
        }
    }
}
