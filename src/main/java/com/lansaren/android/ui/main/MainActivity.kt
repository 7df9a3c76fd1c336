/*
 * Hosts the tabbed main screen: a view pager of sections with icon tabs, a toolbar showing the
 * section title and the point total, and a level progress bar. On creation it registers for push,
 * registers two local broadcast receivers and builds the views and the presenter. It then either
 * sends the user to login when no token is stored or selects the tab named in the launch intent.
 * The presenter reports the user, daily points and errors back through the view callbacks, and the
 * daily points, redeem and update dialogs hand off to one another through their callback
 * interfaces. Point totals go out as a local "points" broadcast, which this activity also receives
 * to refresh its toolbar.
 */
package com.lansaren.android.ui.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.crashlytics.android.Crashlytics
import com.pubgskins.android.R
import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.user.Level
import com.lansaren.android.model.user.User
import com.lansaren.android.notification.PushRegistrar
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.dialog.DailyPointsDialog
import com.lansaren.android.ui.dialog.EarnPointsSuccessDialog
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.dialog.RateAppDialog
import com.lansaren.android.ui.dialog.RedeemFreePointsDialog
import com.lansaren.android.ui.dialog.UpdateAppDialog
import com.lansaren.android.ui.main.cases.CasesFragment
import com.lansaren.android.ui.main.payment_page.PaymentPageFragment
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import com.lansaren.android.util.ErrorDialogHelper
import com.lansaren.android.util.ViewUtils
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity

class MainActivity : AppCompatActivity(), MainContract.View,
        DailyPointsDialog.DailyPointsCallback,
        RedeemFreePointsDialog.RedeemedCallback, UpdateAppDialog.UpdateListener,
        PaymentPageFragment.PointsListener {

    private lateinit var pagerAdapter: MainPagerAdapter
    private var presenter: MainContract.Presenter? = null
    private var dailyPointsDialog: DailyPointsDialog? = null
    private var progressOverlay: ProcessProgressDialog? = null
    private var updateAppDialog: UpdateAppDialog? = null
    /**
     * Daily points waiting to be shown or redeemed. It is set from the loaded user, from the
     * presenter's daily points report and from a claim, and it is passed to the redeem dialog;
     * zero means the daily points dialog is not offered.
     */
    private var pendingPoints = 0
    /**
     * Counts onResume calls over this instance's life. The dialogs gated on it appear only while
     * it is at most 1.
     */
    private var resumeCount = 0
    private var errorDialogHelper: ErrorDialogHelper? = null

    /**
     * Receivers and views are set up before initDependencies builds the presenter, and
     * presenter.start runs before the token check. The level click handler is attached only when
     * handleIntent returns false, that is when a token exists and no login redirect happened.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        PushRegistrar(UserRepository(this)).register()
        registerReceivers()
        setupToolbar()
        setupViewPager()
        initDependencies()
        presenter?.start()

        if (!handleIntent(intent)) {
            user_level_progress.setOnClickListener { startActivity<WebViewActivity>(Pair("title", getString(R.string.text_levels)), Pair("url", getString(R.string.levels_url))) }
        }
    }

    override fun onResume() {
        super.onResume()
        // The count is raised before the presenter is told, so any check made from its callbacks
        // already sees this resume.
        resumeCount++
        presenter?.onResume()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Re-checks the token and switches tab for an intent delivered to the running instance;
        // the return value is not needed here.
        handleIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // handleResultIntent runs only for an OK result with CasesFragment.caseDetailsRequestCode
        // and non-null data.
        if (resultCode == Activity.RESULT_OK && requestCode == CasesFragment.caseDetailsRequestCode) {
            data?.let {
                handleResultIntent(it)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        hideProgress()
    }

    /**
     * Unregisters both receivers that registerReceivers added to the same LocalBroadcastManager.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.refresh()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pointsReceiver)
    }

    /**
     * Only the daily points come from the user object; the toolbar total and level are read from
     * the presenter.
     */
    override fun onUserLoaded(user: User) {
        pendingPoints = user.dailyPoints
        refreshUserPoints()
    }

    override fun onDailyPointsReceived(points: Int) {
        this.pendingPoints = points
        showDailyPointsIfNeeded()
    }

    override fun logError(errorObject: ErrorObject) {
        Crashlytics.logException(Exception(errorObject.message))
    }

    /**
     * Adds the claimed amount to the presenter's total. Example: a total of 120 and a claim of 30
     * show 150 and broadcast 150 with isTimerUpdateNeeded true.
     */
    override fun onPointsClaimed(points: Int) {
        dailyPointsDialog?.setAnimationRunning(false)
        pendingPoints = points
        updatePoints(points)
    }

    /**
     * IO errors and unclassified errors get fixed strings; any other type shows the error's own
     * message.
     */
    override fun showError(errorObject: ErrorObject) {
        dailyPointsDialog?.setAnimationRunning(false)
        when (errorObject.errorType) {
            ErrorMapper.ErrorType.IO -> ViewUtils.showToast(this, R.string.error_no_internet)
            ErrorMapper.ErrorType.EVERYTHING_ELSE -> ViewUtils.showToast(this, R.string.error_internal_error)
            else -> ViewUtils.showToast(this, errorObject.message)
        }
    }

    override fun onRewardRequested() {
        presenter?.claimDailyPoints()
    }

    /**
     * Once the daily dialog's animation ends, it is closed, and the redeem dialog opens with
     * pendingPoints only when the network is available.
     */
    override fun onAnimationStopped() {
        dailyPointsDialog?.dismiss()
        if (ViewUtils.isNetworkAvailable(this)) {
            val dialog = RedeemFreePointsDialog.newInstance(pendingPoints)
            dialog.show(supportFragmentManager, "FreePointsDialog")
        }
    }

    override fun onOfflineDismissed() {
        ViewUtils.showToast(this, R.string.error_no_internet)
    }

    /**
     * The update prompt comes first; the daily points check waits until it is dismissed.
     */
    override fun onUpdateDialogDismissed() {
        showDailyPointsIfNeeded()
    }

    /**
     * Calls showDailyPointsDialog directly, so the pendingPoints and resumeCount checks are
     * skipped here.
     */
    override fun onPointsCollected(points: Int) {
        showDailyPointsDialog()
    }

    override fun onPointsRedeemed() {
        errorDialogHelper?.show()
    }

    fun hideProgress() {
        progressOverlay?.hide()
    }

    override fun showUpdateAppDialog() {
        // Past the first resume the prompt is not shown again for this instance.
        if (resumeCount > 1) return
        updateAppDialog?.show(supportFragmentManager, "UpdateAppDialog")
    }

    override fun onPointsChanged(points: Int) {
        if (ViewUtils.isNetworkAvailable(this)) {
            val title = getString(R.string.text_points_earned_title)
            val description = getString(R.string.text_points_earned_description)
            val dialog = EarnPointsSuccessDialog.newInstance(title, description, points)
            dialog.show(supportFragmentManager, "DialogEarnPointsSuccess")
        }
    }

    private fun showDailyPointsIfNeeded() {
        // Both checks must pass. With pendingPoints 50 and resumeCount 1 the dialog opens; with
        // resumeCount 2, or with pendingPoints 0, nothing is shown.
        if (pendingPoints == 0 || resumeCount > 1) return
        showDailyPointsDialog()
    }

    private fun showDailyPointsDialog() {
        if (ViewUtils.isNetworkAvailable(this)) {
            // Offline, the dialog is skipped without any message.
            dailyPointsDialog?.show(supportFragmentManager, "DailyPointsDialog")
        }
    }

    private fun handleIntent(intent: Intent?): Boolean {
        val token = UserRepository(this).getStoredToken()
        // Returns true only when it redirected to login; a null intent or a tab selection both
        // return false.
        return if (token == null) redirectToLogin() else if (intent == null) false else selectTabFromIntent(intent)
    }

    private fun selectTabFromIntent(intent: Intent): Boolean {
        // Without a "tabPosition" extra, the first section, position 0, is selected.
        val tabPosition = intent.getIntExtra("tabPosition", 0)
        main_view_pager.currentItem = tabPosition
        return false
    }

    private fun redirectToLogin(): Boolean {
        // Clearing the task keeps back navigation from returning here, and finish closes this
        // instance.
        startActivity(intentFor<LoginActivity>().clearTask().newTask().clearTop())
        finish()
        return true
    }

    private fun setupViewPager() {
        pagerAdapter = MainPagerAdapter(this, supportFragmentManager)
        main_view_pager.adapter = pagerAdapter
        // With five sections, a limit of 5 keeps every page attached while switching tabs.
        main_view_pager.offscreenPageLimit = 5
        setupTabs()
    }

    private fun setupTabs() {
        main_tab_layout.addOnTabSelectedListener(tabSelectedListener)
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom icon views are set
        // after it.
        main_tab_layout.setupWithViewPager(main_view_pager)
        for (i in 0 until main_tab_layout.tabCount) {
            val tab = main_tab_layout.getTabAt(i)
            tab?.customView = pagerAdapter.createTabView(i)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(main_toolbar)
        main_toolbar_tv_title.text = getString(R.string.text_cases)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        main_toolbar?.navigationIcon = null
    }

    private fun registerReceivers() {
        // The refresh receiver listens for the action returned by getAction.
        val refreshIntentFilter = IntentFilter(getAction())
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, refreshIntentFilter)
        val pointsIntentFilter = IntentFilter("points")
        LocalBroadcastManager.getInstance(this).registerReceiver(pointsReceiver, pointsIntentFilter)
    }

    /**
     * Adds points to the presenter's total for display and broadcast. A presenter total of -1
     * skips both, and the default of 0 broadcasts the plain total with no timer update.
     */
    private fun updatePoints(points: Int = 0) {
        presenter?.points?.let {
            if (it == -1) return@let

            val updatedPoints = it + points
            main_toolbar_tv_points.text = updatedPoints.toString()
            broadcastPoints(updatedPoints, points != 0)
        }
    }

    /**
     * Receivers read the "points" and "isTimerUpdateNeeded" extras, and this activity's
     * pointsReceiver is one of them.
     */
    private fun broadcastPoints(points: Int, isTimerUpdateNeeded: Boolean) {
        val intent = Intent("points")
        intent.putExtra("points", points)
        intent.putExtra("isTimerUpdateNeeded", isTimerUpdateNeeded)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Writes the presenter's total, updates the level bar, then lets updatePoints write the same
     * total again and broadcast it.
     */
    private fun refreshUserPoints() {
        main_toolbar_tv_points.text = presenter?.points.toString()
        updateLevelProgress(presenter?.level)
        updatePoints()
    }

    private fun updateLevelProgress(level: Level?) {
        level?.let {
            user_level_progress.setCurrentLevel(level.value)
            user_level_progress.setValues(level.value, level.currentExperience, level.maxExperience)
        }
    }

    private fun initDependencies() {
        // After a rotation the dialog that the framework restored is the one to drive.
        dailyPointsDialog = supportFragmentManager.findFragmentByTag("DailyPointsDialog") as? DailyPointsDialog ?: DailyPointsDialog()
        progressOverlay = ProcessProgressDialog(this)
        updateAppDialog = UpdateAppDialog()
        // The presenter exists only from here on, so presenter?.start in onCreate depends on this
        // call coming first.
        presenter = ProfilePresenter(this, UserRepository(this))
        errorDialogHelper = ErrorDialogHelper(this)
    }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(tab: TabLayout.Tab) {}
        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabSelected(tab: TabLayout.Tab) {
            main_toolbar_tv_title.text = pagerAdapter.getTabTitle(tab.position)
            // The points counter shows only on the payment page, and the level bar shows on every
            // other page.
            main_toolbar_tv_points.visibility = if (isPaymentPage(tab)) View.VISIBLE else View.GONE
            fl_user_level_root.visibility = if (!isPaymentPage(tab)) View.VISIBLE else View.GONE
        }

        // Maps a tab position to MainSection by ordinal, matching the ordinal keys the adapter
        // uses.
        private fun isPaymentPage(tab: TabLayout.Tab) = MainSection.values()[tab.position] == MainSection.PAYMENT_PAGE
    }

    private fun handleResultIntent(intent: Intent) {
        // The outcome travels in the intent's flags, compared for equality with CasesFragment
        // codes; flags that match none do nothing.
        if (intent.flags == CasesFragment.caseOpenedCode) {
            refreshUserPoints()
        } else if (intent.flags == CasesFragment.getPointsCode) {
            val pagerPage = MainSection.PAYMENT_PAGE.ordinal
            main_view_pager.setCurrentItem(pagerPage)
        } else if (intent.flags == CasesFragment.rewardWonCode) {
            refreshUserPoints()
            maybeShowRateDialog()
        }
    }

    /**
     * Runs after a reward is won, and is also skipped while the activity is finishing.
     */
    private fun maybeShowRateDialog() {
        val canAskToRate = presenter?.canAskToRate()
        val sessionCount = presenter?.sessionCount ?: 0
        // Shown only when canAskToRate() returns true and sessionCount is at least 3. A null
        // presenter counts as 0 and shows nothing.
        if (!this.isFinishing && canAskToRate == true && sessionCount >= 3) {
            val rateDialog = RateAppDialog()
            rateDialog.show(supportFragmentManager, "RateAppDialog")
        }
    }

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Fired by broadcasts carrying getAction's action; the presenter reloads the points.
            presenter?.reloadPoints()
        }
    }

    private val pointsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Also receives this activity's own broadcastPoints output; a missing extra shows 0.
            val points = intent?.getIntExtra("points", 0)
            main_toolbar_tv_points.text = "" + points
            presenter?.level
        }
    }


    companion object {
        private var redeemAction = "redeemPoints"

        /**
         * Exposes the action string that refreshReceiver is registered for.
         */
        fun getAction() = redeemAction
    }

}
