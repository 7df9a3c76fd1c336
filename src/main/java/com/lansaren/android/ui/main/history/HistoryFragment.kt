/*
 * Hosts the reward history screen: it builds the presenter, adapter and list, then asks the
 * presenter for pages, and the presenter answers through the HistoryView methods. Pull-to-refresh
 * reloads page 1 without the dialog, and the adapter's pagination callback asks for the next page.
 * The presenter is refreshed when the view or the fragment is destroyed. Taps on a reward's status
 * open the trade URL screen or a web page about statuses.
 */
package com.lansaren.android.ui.main.history

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.model.trade_offer.TradeOfferStatus
import com.lansaren.android.model.pagination.Pagination
import com.lansaren.android.model.pagination.PaginationListener
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import com.lansaren.android.ui.main.ActivityCallbacks
import com.lansaren.android.ui.main.history.adapter.SkinAdapter
import com.lansaren.android.ui.main.profile.tradeUrl.TradeUrlActivity
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import com.lansaren.android.decoration.ListSpacingDecoration
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_history.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

class HistoryFragment : Fragment(), HistoryContract.HistoryView, ActivityCallbacks {

    private var presenter: HistoryContract.HistoryPresenter? = null

    override val title: String
        get() = arguments.getString("title")

    override val drawableRes: Int
        get() = arguments.getInt("drawable")

    private var historyAdapter: HistoryAdapter? = null
    private val paginationListener = HistoryPaginationListener()

    private var loadingDialog: ProcessProgressDialog? = null

    private val itemCallback = HistoryItemCallback()

    companion object {
        // Puts the title and drawable into the arguments, where the title and drawableRes
        // properties read them back.
        fun newInstance(title: String, drawable: Int): HistoryFragment {
            val fragment = HistoryFragment()
            val arguments = Bundle()

            // These keys must match the ones read by title and drawableRes.
            arguments.putString("title", title)
            arguments.putInt("drawable", drawable)

            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog, presenter and adapter must exist before setupRecyclerView and the first load
        // use them.
        loadingDialog = ProcessProgressDialog(context)

        presenter = HistoryPresenter(this, CaseRepository(context))

        historyAdapter = HistoryAdapter(context, paginationListener, itemCallback)

        setupRecyclerView()

        history_refresh_layout.setOnRefreshListener {
            // The swipe spinner already shows progress, so the dialog stays hidden.
            loadPage(page = 1, showLoading = false)
        }

        // The defaults load page 1 with the dialog shown.
        loadPage()
    }

    override fun onStop() {
        super.onStop()

        // Hides the dialog so it is not left on screen while the fragment is stopped.
        loadingDialog?.hide()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter?.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Replies must not reach the views that are gone; onActivityCreated loads again for a new
        // view.
        presenter?.refresh()
    }

    override fun showLoading() {
        // Not cancelable, so the user cannot dismiss it while a page loads.
        loadingDialog?.showWithCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun stopRefreshing() {
        history_refresh_layout?.isRefreshing = false
    }

    override fun showRewards(rewardItems: ArrayList<DateDisplayable>, pagination: Pagination) {
        historyAdapter?.setRewards(rewardItems, pagination)
    }

    override fun showError(errorObject: ErrorObject) {
        showErrorMessage(errorObject)
    }

    override fun showPlaceholder() {
        // The list and the placeholder text are toggled in opposite ways, so only one of them is
        // visible.
        history_rv.visibility = View.GONE
        history_tv_placeholder.visibility = View.VISIBLE
    }

    override fun hidePlaceholder() {
        history_rv.visibility = View.VISIBLE
        history_tv_placeholder.visibility = View.GONE
    }

    private fun setupRecyclerView() {
        with(history_rv) {
            adapter = historyAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            // One padding dimension is passed for all three spacing values of the decoration.
            val padding = context.dimen(R.dimen.history_list_items_padding)
            addItemDecoration(
                ListSpacingDecoration(
                    padding,
                    padding,
                    true,
                    padding
                )
            )
        }
    }

    private fun loadPage(page: Int = 1, showLoading: Boolean = true) {
        presenter?.loadPage(page, showLoading)
    }

    private fun showErrorMessage(errorObject: ErrorObject) {
        // IO errors and the EVERYTHING_ELSE type get fixed messages; any other type shows the
        // message carried by the error object.
        when (errorObject.errorType) {
            ErrorType.IO -> showToast(R.string.error_no_internet)
            ErrorType.EVERYTHING_ELSE -> showToast(R.string.error_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    inner class HistoryPaginationListener : PaginationListener {
        override fun onLoadMore(pagination: Pagination) {
            // Later pages load with no dialog while the user scrolls.
            loadPage(page = pagination.nextPage, showLoading = false)
        }
    }

    inner class HistoryItemCallback : SkinAdapter.HistoryItemEventListener {
        override fun onStatusClick(status: TradeOfferStatus) {
            when (status) {
                // Without a trade URL the user is sent to set one; ADDED opens nothing; every
                // other status opens a web page on statuses, with title and address from string
                // resources.
                TradeOfferStatus.NO_TRADE_URL -> activity.startActivity<TradeUrlActivity>()
                TradeOfferStatus.ADDED -> {
                }
                else -> activity.startActivity<WebViewActivity>(
                    "title" to getString(R.string.text_statuses),
                    "url" to getString(R.string.statuses_url)
                )
            }
        }
    }
}
