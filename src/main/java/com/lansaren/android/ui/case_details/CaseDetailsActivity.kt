/*
 * Shows one case's contents and lets the user open it, acting as the view side of the case-details
 * contract. onCreate first sends the user to login when no token is stored; otherwise it builds
 * the presenter, adapter, dialogs and list, shows the stored level and asks the presenter to load
 * the case, and onNewIntent repeats that load with the new id. The presenter calls back into the
 * show methods: showCaseDetail trims the list to its first row plus the opened result, and
 * remembers that result and its level. When the item animation ends, the XP text and progress bar
 * are refreshed from that level. Leaving after an opening sends a result code back in the Intent
 * flags.
 */
package com.lansaren.android.ui.case_details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.animation.OvershootInterpolator
import com.pubgskins.android.R
import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.decoration.VerticalSpacingDecoration
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsLevelDetail
import com.lansaren.android.model.case_details.CaseDetailsReward
import com.lansaren.android.model.case_details.CaseDetailsSkin
import com.lansaren.android.model.user.Level
import com.lansaren.android.ui.auth.LoginActivity
import com.lansaren.android.ui.dialog.LevelUpDialog
import com.lansaren.android.ui.dialog.LowLevelDialog
import com.lansaren.android.ui.dialog.NotEnoughPointsDialog
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.dialog.SkinPreviewDialog
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.main.cases.CasesFragment
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import com.lansaren.android.ui.widget.LevelProgressLayout
import com.lansaren.android.ui.widget.XpIndicator
import com.lansaren.android.ui.widget.animator.OvershootItemAnimator
import com.lansaren.android.util.ViewUtils
import kotlinx.android.synthetic.main.activity_case_details.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class CaseDetailsActivity : AppCompatActivity(), CaseDetailsContract.CaseDetailsView {
    /**
     * Read from the "id" extra, falling back to 0 when absent, and read again on every new intent.
     */
    private var caseId: Int = 0
    /**
     * Shown in the toolbar until showCaseDetails replaces it with the title passed from the
     * presenter.
     */
    private var title: String = ""


    /**
     * Confirming the not-enough-points dialog closes this screen and passes
     * CasesFragment.getPointsCode back in the Intent flags.
     */
    private val dialogListener = object : NotEnoughPointsDialog.NotEnoughPointsCallBack {
        override fun onGetPoints() {
            val i = Intent()
            i.flags = CasesFragment.getPointsCode
            setResult(Activity.RESULT_OK, i)
            finish()
        }

    }

    /**
     * These are created in initPresenters and stay null when onCreate redirected to login, so
     * every ?. call on them then does nothing.
     */
    private var loadingIndicator: ProcessProgressDialog? = null
    private var presenter: CaseDetailsContract.CaseDetailsPresenter? = null
    private var adapter: CaseDetailsAdapter? = null
    /**
     * Set only by showCaseDetail; while it is null, refreshXpIndicator and the level-up dialog do
     * nothing.
     */
    private var userLevel: Level? = null
    private var xpIndicator: XpIndicator? = null
    private var skinPreviewDialog: SkinPreviewDialog? = null
    /**
     * Non-null once a case has been opened, and its type picks the result code returned when
     * leaving.
     */
    private var selectedCaseDetail: CaseDetailsItem? = null
    private var itemDecoration: VerticalSpacingDecoration? = null

    /**
     * The progress layout calls this; the dialog appears only while the activity is active and a
     * level is known, and it shows that level's value and bonus points.
     */
    private val levelUpListener = object : LevelProgressLayout.LevelUpCallback {
        override fun onLevelUp() {
            if (ViewUtils.isActive(this@CaseDetailsActivity)) userLevel?.let {
                val reachedLevel = it.value
                userLevel?.let {
                    LevelUpDialog.newInstance(reachedLevel, it.bonusPoints)
                            .show(supportFragmentManager, "LevelUpDialog")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_details)
        if (!redirectIfNotLoggedIn()) {
            // The intent values are read only after the login check, so a redirected launch skips
            // all setup.
            caseId = intent.getIntExtra("id", 0)
            title = intent.getStringExtra("title") ?: ""
            case_details_tv_toolbar.text = title
            setupClickListeners()
            // This must run before setupRecyclerView, which attaches the adapter created here; in
            // the reverse order the list would get a null adapter.
            initPresenters()
            setupRecyclerView()
            // The level stored by the presenter is shown before the case itself has loaded.
            updateLevelProgress(presenter?.getLevel())
            presenter?.loadCase(caseId)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the id is replaced; the toolbar title stays until the next showCaseDetails.
        caseId = intent.getIntExtra("id", 0)
        updateLevelProgress(presenter?.getLevel())
        presenter?.loadCase(caseId)
    }

    // As the task root, the main screen is started first so that it is there to return to
    override fun onBackPressed() {
        if (isTaskRoot) {
            val homeIntent = intentFor<MainActivity>()
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(homeIntent)

            // With no opened case this is a plain back. Otherwise a reward result returns
            // rewardWonCode and any other result returns caseOpenedCode.
            if (selectedCaseDetail == null) {
                super.onBackPressed()
            } else {
                if (selectedCaseDetail is CaseDetailsReward) {
                    finishWithResult(CasesFragment.rewardWonCode)
                } else {
                    finishWithResult(CasesFragment.caseOpenedCode)
                }
            }

        } else {
            if (selectedCaseDetail == null) {
                super.onBackPressed()
            } else {
                if (selectedCaseDetail is CaseDetailsReward) {
                    finishWithResult(CasesFragment.rewardWonCode)
                } else {
                    finishWithResult(CasesFragment.caseOpenedCode)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.refresh()
        xpIndicator?.release()
    }

    override fun showLoading(): Unit? {
        // Passes false so the user cannot cancel the dialog while a request runs; returns null
        // when the indicator was never created.
        return loadingIndicator?.showWithCancelable(false)
    }

    override fun hideLoading(): Unit? {
        return loadingIndicator?.hide()
    }

    override fun showCaseDetails(caseDetailsList: ArrayList<CaseDetailsItem>, title: String) {
        case_details_tv_toolbar.text = title
        adapter?.setCaseDetails(caseDetailsList)
    }

    override fun showCaseDetail(caseDetail: CaseDetailsItem?) {
        // Top padding is switched on before the list is reduced to the first row plus the single
        // result.
        itemDecoration?.setTopPaddingEnabled(true)
        adapter?.clearCaseDetails()
        adapter?.addCaseDetail(caseDetail)
        selectedCaseDetail = caseDetail
        // Only a CaseDetailsLevelDetail result carries a level; any other result sets userLevel to
        // null, so no XP change is shown.
        userLevel = (caseDetail as? CaseDetailsLevelDetail)?.level
    }


    override fun showError(errorObject: ErrorObject) {
        handleError(errorObject)
    }

    override fun showLoadError(errorObject: ErrorObject) {
        // The open button on the price row is re-enabled so the user can try again after a
        // failure.
        adapter?.setOpenButtonEnabled(true)
        handleError(errorObject)
    }

    private fun handleError(errorObject: ErrorObject) {
        // NO_POINTS and LOW_LEVEL show dialogs built from the error, IO and EVERYTHING_ELSE show
        // fixed messages, and any other type shows the error's own message.
        when (errorObject.errorType) {
            ErrorMapper.ErrorType.NO_POINTS -> showNoPointsDialog(errorObject)
            ErrorMapper.ErrorType.LOW_LEVEL -> showLowLevelDialog(errorObject)
            ErrorMapper.ErrorType.IO -> ViewUtils.showToast(this, R.string.error_no_internet)
            ErrorMapper.ErrorType.EVERYTHING_ELSE -> ViewUtils.showToast(this, R.string.error_internal_error)
            else -> ViewUtils.showToast(this, errorObject.message)
        }
    }


    private fun updateLevelProgress(level: Level?) {
        // A null level leaves the progress widget unchanged.
        level?.let {
            user_level_progress.setCurrentLevel(it.value)
            user_level_progress.setValues(it.value, it.currentExperience, it.maxExperience)
        }
    }

    private fun showNoPointsDialog(errorObject: ErrorObject) {
        val dialog = NotEnoughPointsDialog.newInstance(errorObject.message)
        // The listener is attached so that confirming the dialog finishes this screen with
        // getPointsCode.
        dialog.setNotEnoughPointsDialogCallback(dialogListener)
        dialog.show(supportFragmentManager, dialog.tag)
    }

    private fun showLowLevelDialog(errorObject: ErrorObject) {
        if (ViewUtils.isActive(this)) {
            val dialog = LowLevelDialog.newInstance(errorObject.value, errorObject.message)
            dialog.show(supportFragmentManager, dialog.tag)
        }
    }

    private fun setupRecyclerView() {
        // The same dimension is used for both spacing arguments of the decoration.
        val padding = dimen(R.dimen.history_list_items_padding)
        itemDecoration = VerticalSpacingDecoration(padding, padding)
        val recycler = case_details_rv
        recycler.adapter = adapter
        recycler.setHasFixedSize(false)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.addItemDecoration(itemDecoration)
        // The animator's end callback is what updates the XP display, so new XP appears only after
        // the result row has animated in.
        recycler.itemAnimator = createItemAnimator()
    }

    private fun createItemAnimator(): OvershootItemAnimator {
        val itemAnimator = OvershootItemAnimator()
        itemAnimator.setInterpolator(OvershootInterpolator())
        // Adds and removes take 2000 ms each, which delays the XP refresh until the reveal
        // finishes.
        itemAnimator.addDuration = 2000
        itemAnimator.removeDuration = 2000
        itemAnimator.setItemAnimatorEndListener(object : OvershootItemAnimator.ItemAnimatorEndListener {
            override fun onAnimationEnd() {
                refreshXpIndicator()
            }
        })
        return itemAnimator
    }

    private fun refreshXpIndicator() {
        if (userLevel != null) {
            // The indicator is reset, then the change is written into the text_xp_increase format,
            // so an experienceChanged of 50 fills that string with 50. The bar is then set to the
            // new level, current and maximum XP.
            xpIndicator?.reset()
            user_level_tv_xp_indicator.text = String.format(getString(R.string.text_xp_increase),
                    userLevel!!.experienceChanged)
            user_level_progress.setValues(userLevel!!.value,
                    userLevel!!.currentExperience,
                    userLevel!!.maxExperience)
        }
    }

    private fun initPresenters() {
        val caseRepository = CaseRepository(this)
        val userRepository = UserRepository(this)
        presenter = CaseDetailsPresenter(this, caseRepository, userRepository)
        loadingIndicator = ProcessProgressDialog(this)
        // The open button passes the case id to presenter.openCase, and tapping a skin opens the
        // shared preview dialog.
        adapter = CaseDetailsAdapter(this, { presenter?.openCase(it) }, { showSkinPreview(it) })
        xpIndicator = XpIndicator(this, user_level_tv_xp_indicator)
        // One preview dialog is kept and given a new skin before each show.
        skinPreviewDialog = SkinPreviewDialog()
    }

    private fun showSkinPreview(item: CaseDetailsSkin) {
        skinPreviewDialog?.setSkin(item)
        skinPreviewDialog?.show(supportFragmentManager, "SkinPreviewDialog")
    }

    private fun setupClickListeners() {
        case_details_iv_back.setOnClickListener { onBackPressed() }
        user_level_progress.setLevelUpCallback(levelUpListener)
        user_level_progress.setOnClickListener {
            // The levels page opens in WebViewActivity, which receives "title" and "url" extras
            // taken from string resources.
            startActivity<WebViewActivity>(
                    "title" to getString(R.string.text_levels),
                    "url" to getString(R.string.levels_url)
            )
        }
    }

    private fun finishWithResult(resultCode: Int) {
        val i = Intent()
        // The result code travels in the Intent flags, while the activity result itself is always
        // RESULT_OK.
        i.flags = resultCode
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    // Sends the user to the login screen when no token is stored; returns true if redirected
    private fun redirectIfNotLoggedIn(): Boolean {
        // When the token is missing, the login intent clears the task, so pressing back from login
        // cannot return here.
        return if (UserRepository(this).getStoredToken() == null) {
            val loginIntent = intentFor<LoginActivity>()
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(loginIntent)
            finish()
            true
        } else {
            false
        }
    }
}
