package com.lansaren.android.ui.main.profile.enter_code

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.ViewGroup
import com.lansaren.android.model.enter_code.EnterCodeModel as EmptyPromoCode
import com.lansaren.android.model.profile.ProfileSettings
import com.lansaren.android.ui.adapter.AdapterDelegatesManager as DelegateManager
import com.lansaren.android.ui.main.profile.enter_code.adapter.EnterCodeAdapter as EnterCodeHeaderAdapter
import com.lansaren.android.ui.main.profile.enter_code.adapter.EnterCodeHistoryAdapter
import java.util.ArrayList

/**
 * Position 0 is an EmptyPromoCode header with the entry field; the codes follow it. Delegates
 * choose the view type per item.
 */
class EnterCodeAdapter(context: Context,
                       enterCodeCallback: (String) -> Unit) : RecyclerView.Adapter<ViewHolder>() {
    private val delegateManager = DelegateManager<ArrayList<Any>>()
    private var items = ArrayList<Any>()

    init {
        with(delegateManager) {
            // header item (EnterCode)
            addDelegate(EnterCodeHeaderAdapter(context, { code -> enterCodeCallback(code) }))
            // other items (codes)
            addDelegate(EnterCodeHistoryAdapter(context))
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    override fun getItemViewType(position: Int): Int = delegateManager.getItemViewType(items, position)

    fun addHeaderItem() {
        items.add(EmptyPromoCode())
        notifyDataSetChanged()
    }

    /**
     * Appends and never replaces, so a second call duplicates the codes. The header's label is
     * shown when codes arrived and hidden for an empty list.
     */
    fun setPromoCodes(promoCodes: ArrayList<ProfileSettings>) {
        setFirstItemShowLabel(promoCodes.isNotEmpty())
        items.addAll(promoCodes)
        notifyDataSetChanged()
    }

    private fun setFirstItemShowLabel(showLabel: Boolean) {
        // Needs at least one item; on an empty list items[0] throws IndexOutOfBoundsException, so
        // addHeaderItem must run first. If the first item is not an EmptyPromoCode, nothing
        // changes.
        with(items[0] as? EmptyPromoCode) {
            if (this != null) this.showLabel = showLabel
        }
    }
}
