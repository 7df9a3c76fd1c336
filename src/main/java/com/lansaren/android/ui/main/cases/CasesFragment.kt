/*
 * Hosts the cases list screen and connects its view, presenter and adapter. onActivityCreated
 * builds a WinnersFeedPresenter over a CaseRepository and a CaseListAdapter, then starts the first
 * load; the presenter reports back through the CasesView callbacks, which feed the adapter or show
 * toasts, dialogs and the refresh state. Scrolling reaches the presenter again through the
 * pagination listener, and a tapped case opens CaseDetailsActivity for a result. onDestroy tears
 * down both the presenter and the adapter.
 */
package com.lansaren.android.ui.main.cases

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.decoration.ListSpacingDecoration
import com.lansaren.android.model.pagination.Pagination
import com.lansaren.android.model.pagination.PaginationListener
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.case_details.CaseDetailsActivity
import com.lansaren.android.ui.main.ActivityCallbacks
import com.lansaren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_cases.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivityForResult

class CasesFragment : Fragment(), CasesContract.CasesView, ActivityCallbacks {

    /**
     * Null until onActivityCreated, so callbacks from the refresh and pagination listeners use
     * safe calls.
     */
    private var presenter: CasesContract.CasesPresenter? = null
    private var adapter: CaseListAdapter? = null
    private var loadingDialog: ProcessProgressDialog? = null

    /**
     * CaseDelegate calls this when a row's button is tapped; the title is passed through as the
     * "title" extra.
     */
    private val caseClickListener = object : CaseDelegate.CaseSelectionListener {
        override fun onCaseSelected(caseId: Int, title: String) {
            // The request code is caseDetailsRequestCode (311); "id" carries case.id, not
            // the row index.
            activity.startActivityForResult<CaseDetailsActivity>(caseDetailsRequestCode, "id" to caseId,
                    "title" to title)
        }
    }

    private val paginationListener = object : PaginationListener {
        override fun onLoadMore(pagination: Pagination) {
            // Asks for pagination.nextPage, always with showProcessDialog = true.
            presenter?.loadNextPage(nextPage = pagination.nextPage, showProcessDialog = true)
        }
    }

    companion object {

        /**
         * Each getter returns its field: caseDetailsRequestCode 311, caseOpenedCode 322,
         * getPointsCode 333, rewardWonCode 344. The fields are var, so a getter returns
         * whatever the field holds when read.
         */
        val caseDetailsRequestCode: Int
            get() = caseDetailsRequestValue

        val caseOpenedCode: Int
            get() = caseOpenedValue

        val getPointsCode: Int
            get() = getPointsValue

        val rewardWonCode: Int
            get() = rewardWonValue

        private var caseDetailsRequestValue = 311
        private var caseOpenedValue = 322
        private var getPointsValue = 333
        private var rewardWonValue = 344

        private const val TITLE_KEY = "title"
        private const val DRAWABLE_KEY = "drawable"

        /**
         * title and drawableRes read these arguments back, so instances need to come from here.
         */
        fun newInstance(title: String, drawable: Int): CasesFragment {
            val fragment = CasesFragment()
            val args = Bundle()

            args.putString(TITLE_KEY, title)
            args.putInt(DRAWABLE_KEY, drawable)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_cases, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadingDialog = ProcessProgressDialog(activity)
        presenter = WinnersFeedPresenter(this, CaseRepository(activity))
        // The adapter must exist before setupRecyclerView, which reads this field into the
        // RecyclerView.
        adapter = CaseListAdapter(activity, caseClickListener, paginationListener)
        setupRecyclerView()
        // Pull-to-refresh reloads without the process dialog; hideRefresh is what clears the
        // spinner.
        cases_refresh_layout.setOnRefreshListener {
            presenter?.getChestsAndWinnersFeed()
        }

        // The first load passes true so the blocking dialog shows.
        presenter?.getChestsAndWinnersFeed(true)
    }

    override fun onDestroy() {
        super.onDestroy()

        // refresh is the Refreshable call the fragment uses to tear down the presenter when
        // destroyed.
        presenter?.refresh()
        adapter?.release()
    }

    override val title: String get() = arguments.getString(TITLE_KEY)

    /**
     * Reads the argument stored by newInstance; getInt yields 0 if the key is absent.
     */
    override val drawableRes: Int get() = arguments.getInt(DRAWABLE_KEY)

    override fun showCases(chests: ArrayList<Any>, pagination: Pagination) {
        adapter?.setCases(chests, pagination)
    }

    override fun showError(errorObject: ErrorObject) {
        // IO errors show the no-internet text, EVERYTHING_ELSE the internal error text, and any
        // other type shows the error's own message.
        when(errorObject.errorType) {
            ErrorMapper.ErrorType.IO -> showToast(R.string.error_no_internet)
            ErrorMapper.ErrorType.EVERYTHING_ELSE -> showToast(R.string.error_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun showLoading() {
        // Passes false as the cancelable flag, so the user waits for hideLoading.
        loadingDialog?.showWithCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun hideRefresh() {
        // The safe call skips the update when the synthetic view lookup yields null.
        cases_refresh_layout?.isRefreshing = false
    }

    /**
     * Same handling as showCases: the adapter decides from pagination.page whether to replace or
     * append.
     */
    override fun showFinalList(finalList: ArrayList<Any>, pagination: Pagination) {
        adapter?.setCases(finalList, pagination)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun setupRecyclerView() = with(cases_rv) {
        val listPadding = context.dimen(R.dimen.chest_list_items_padding)

        // Both qualifiers are needed: inside with(cases_rv), a bare adapter would mean the
        // RecyclerView's own property.
        this@with.adapter = this@CasesFragment.adapter
        setHasFixedSize(true)
        layoutManager = LinearLayoutManager(activity)
        addItemDecoration(ListSpacingDecoration(listPadding, listPadding, true, listPadding))
    }
}
