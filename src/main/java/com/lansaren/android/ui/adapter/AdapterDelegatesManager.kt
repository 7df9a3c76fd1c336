/*
 * Dispatches a RecyclerView adapter's calls to registered delegates. getItemViewType picks a
 * delegate and returns its list index, and that index later chooses the delegate that creates and
 * binds the holder, so the list must not be reordered once in use.
 */
package com.lansaren.android.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * Dispatches an adapter's calls to its delegates; a delegate's view type is its index.
 */
class AdapterDelegatesManager<T> {

    private val delegates = ArrayList<AdapterDelegate<T>>()

    fun addDelegate(delegate: AdapterDelegate<T>): AdapterDelegatesManager<T> {
        delegates.add(delegate)
        return this
    }

    fun getItemViewType(items: T, position: Int): Int {
        // Delegates are asked in the order they were added and the first match wins: with A added
        // before B and both matching, the item gets view type 0.
        val viewType = delegates.indexOfFirst { it.isForViewType(items, position) }
        if (viewType < 0) throw IllegalArgumentException("No AdapterDelegate for the item at position $position")
        return viewType
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegates[viewType].onCreateViewHolder(parent)

    /**
     * holder.itemViewType is the index that getItemViewType returned, so the holder is bound by
     * the same delegate that created it. Payloads are always passed as an empty list.
     */
    fun onBindViewHolder(items: T, position: Int, holder: RecyclerView.ViewHolder) =
            delegates[holder.itemViewType].onBindViewHolder(items, position, holder, emptyList())
}
