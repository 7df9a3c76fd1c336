package com.lansaren.android.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * One row type of a RecyclerView list: says whether it renders the item at a position, creates
 * its ViewHolder and binds it.
 */
interface AdapterDelegate<T> {

    fun isForViewType(items: T, position: Int): Boolean

    fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun onBindViewHolder(items: T, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>)
}
