/*
 * Shows the reward history list, with AdapterDelegatesManager picking the delegate that creates,
 * types and binds each row of the rewards list. Pages arrive through setRewards; each bind checks
 * the stored pagination, and when it says more is needed the PaginationListener is asked for the
 * next page.
 */
package com.lansaren.android.ui.main.history

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.pagination.Pagination
import com.lansaren.android.model.pagination.PaginationListener
import com.lansaren.android.ui.adapter.AdapterDelegatesManager
import com.lansaren.android.ui.main.history.adapter.EmptyCaseAdapter
import com.lansaren.android.ui.main.history.adapter.PointsAdapter
import com.lansaren.android.ui.main.history.adapter.SkinAdapter

class HistoryAdapter(context: Context,
                     private val paginationListener: PaginationListener,
                     historyAdapterCallback: SkinAdapter.HistoryItemEventListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegates = AdapterDelegatesManager<ArrayList<DateDisplayable>>()
    private var rewards = arrayListOf<DateDisplayable>()
    private var pagination = Pagination()

    init {
        with(delegates) {
            addDelegate(EmptyCaseAdapter())
            addDelegate(PointsAdapter(context))
            addDelegate(SkinAdapter(context, historyAdapterCallback))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(rewards, position, holder)

        // Checked on every bind, so more is requested whenever shouldLoadMore agrees for this
        // position and the current count.
        loadMoreIfNeeded(position)
    }

    override fun getItemViewType(position: Int): Int {
        return delegates.getItemViewType(rewards, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegates.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int = rewards.size

    fun setRewards(rewardList: ArrayList<DateDisplayable>, pagination: Pagination) {
        this.pagination = pagination

        replaceRewards(pagination, rewardList)

        notifyDataSetChanged()
    }

    private fun replaceRewards(pagination: Pagination, list: ArrayList<DateDisplayable>) {
        // Page 1 starts the list over, as on pull-to-refresh; any other page is appended after the
        // rows already held.
        if (pagination.page == 1) rewards.clear()

        // toList() takes a copy, so later changes to the caller's list do not change these rows.
        rewards.addAll(list.toList())
    }

    private fun loadMoreIfNeeded(position: Int) {
        if (pagination.shouldLoadMore(position, itemCount)) {
            paginationListener.onLoadMore(pagination)
        }
    }
}
