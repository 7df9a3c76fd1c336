/*
 * Shows cases and the winners feed in one RecyclerView by handing each call to an
 * AdapterDelegatesManager. setCases stores the latest Pagination and replaces or extends the item
 * list, and every bind asks that Pagination whether to request another page through the
 * PaginationListener.
 */
package com.lansaren.android.ui.main.cases

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.lansaren.android.model.pagination.Pagination
import com.lansaren.android.model.pagination.PaginationListener
import com.lansaren.android.ui.adapter.AdapterDelegatesManager

internal class CaseListAdapter(context: Context,
                               caseAdapterCallback: CaseDelegate.CaseSelectionListener,
                               private val paginationListener: PaginationListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegates = AdapterDelegatesManager<ArrayList<Any>>()
    private var items = arrayListOf<Any>()
    private var pagination = Pagination()
    private val winnersFeedDelegate = WinnersFeedDelegate(context)

    /**
     * Both delegates work on the same items list; the winners delegate is also kept in a field so
     * release can reach it.
     */
    init {
        delegates.addDelegate(CaseDelegate(context, caseAdapterCallback))
        delegates.addDelegate(winnersFeedDelegate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(items, position, holder)
        // Runs on each bind, after the row is filled, using the item count at that moment.
        maybeLoadNextPage(position)
    }

    override fun getItemViewType(position: Int) = delegates.getItemViewType(items, position)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegates.onCreateViewHolder(parent, viewType)

    fun setCases(casesList: ArrayList<Any>, pagination: Pagination) {
        this.pagination = pagination
        appendItems(pagination, casesList)
        notifyDataSetChanged()
    }

    /**
     * Page 1 clears earlier items first, so a refresh replaces the list; any other page number
     * appends after them.
     */
    private fun appendItems(pagination: Pagination, list: ArrayList<Any>) {
        if (pagination.page == 1) {
            items.clear()
        }
        items.addAll(list.toList())
    }

    /**
     * Checks if next page should be requested and notifies the [paginationListener]
     *
     * @param position the current position on the list
     */
    private fun maybeLoadNextPage(position: Int) {
        val shouldLoadNextPage = pagination.shouldLoadMore(position, itemCount)
        if (shouldLoadNextPage) {
            paginationListener.onLoadMore(pagination)
        }
    }

    /**
     * Stops the winners feed auto-scroll; the fragment calls this from onDestroy.
     */
    fun release() {
        winnersFeedDelegate.stopAutoScroll()
    }


}
