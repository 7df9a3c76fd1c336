/*
 * Shows the promo-code screen: a list headed by a code entry item and followed by the user's
 * codes, with a progress dialog and toasts for errors. The activity builds its dialog, presenter
 * and adapter, loads the codes on create, sends entered codes through the presenter and shows
 * earned points in RedeemPointsDialog. onStop cancels pending requests through refresh, and
 * onRestart reloads the codes if that load had not ended.
 */
package com.lansaren.android.ui.main.profile.enter_code

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.pubgskins.android.R
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.decoration.DrawableDividerDecoration
import com.lansaren.android.model.profile.ProfileSettings
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.util.ViewUtils
import java.util.ArrayList

class EnterCodeActivity : AppCompatActivity(), EnterCodeContract.EnterCodeView {
    private var loadingDialog: ProcessProgressDialog? = null
    private var presenter: EnterCodePresenterImpl? = null
    private var adapter: EnterCodeAdapter? = null
    /**
     * Comes from the isStackEmpty extra and is true when the extra is absent. It decides whether
     * back reopens MainActivity or just finishes.
     */
    private var stackEmpty = true
    /**
     * Set once the code list arrived or an error was shown; onRestart reads it.
     */
    private var codesLoadEnded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_code)
        stackEmpty = intent.extras?.getBoolean("isStackEmpty") ?: true
        // initComponents must run first because setupRecyclerView attaches and fills the adapter
        // it creates. The header added there must exist before any codes arrive, since setting
        // codes reads the first item.
        initComponents()
        setupRecyclerView()
        findViewById<ImageView>(R.id.enter_code_iv_back).setOnClickListener { onBackPressed() }
        presenter?.loadUserCodes()
    }

    override fun onStop() {
        super.onStop()
        presenter?.refresh()
        hideLoading()
    }

    override fun onRestart() {
        super.onRestart()
        // A code list load that onStop cancelled before it ended starts again.
        if (!codesLoadEnded) presenter?.loadUserCodes()
    }

    override fun showLoading() {
        loadingDialog?.showWithCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun showPoints(points: Int) {
        // The dialog is shown only while ViewUtils.isActive accepts this activity, so points
        // arriving otherwise produce no dialog.
        if (ViewUtils.isActive(this@EnterCodeActivity)) {
            val dialog = RedeemPointsDialog.newInstance(points)
            dialog.show(supportFragmentManager, "CodePointsDialog")
        }
    }

    override fun showError(errorObject: ErrorObject) {
        // Only the code list load can fail while the list is still awaited.
        codesLoadEnded = true
        // IO and EVERYTHING_ELSE get fixed messages; any other type shows the message carried in
        // the ErrorObject.
        when (errorObject.errorType) {
            ErrorType.IO -> ViewUtils.showToast(this, R.string.error_no_internet)
            ErrorType.EVERYTHING_ELSE -> ViewUtils.showToast(this, R.string.error_internal_error)
            else -> ViewUtils.showToast(this, errorObject.message)
        }
    }

    override fun showPromoCodes(promoCodes: ArrayList<ProfileSettings>) {
        codesLoadEnded = true
        adapter?.setPromoCodes(promoCodes)
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.enter_code_rv).run {
            adapter = this@EnterCodeActivity.adapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@EnterCodeActivity)
            val paddingRight = resources.getDimensionPixelSize(R.dimen.enter_code_list_item_padding_right)
            val paddingLeft = resources.getDimensionPixelSize(R.dimen.enter_code_list_item_padding_left)
            DrawableDividerDecoration(this@EnterCodeActivity, paddingLeft, paddingRight).also { addItemDecoration(it) }
        }
        adapter?.addHeaderItem()
    }

    /**
     * Does nothing while presenter is null; otherwise starts the redeem request.
     */
    private fun submitCode(code: String) = presenter?.sendCode(code)

    override fun onBackPressed() {
        // CLEAR_TASK only takes effect together with NEW_TASK, and the task MainActivity starts
        // into is cleared first instead of this activity being finished.
        if (stackEmpty) {
            val intent = Intent(this@EnterCodeActivity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            finish()
        }
    }

    private fun initComponents() {
        loadingDialog = ProcessProgressDialog(this)
        presenter = EnterCodePresenterImpl(this, UserRepository(this))
        adapter = EnterCodeAdapter(this) { code -> submitCode(code) }
    }
}
