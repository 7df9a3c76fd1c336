/*
 * Claims rows whose item is a CaseDetailsUser and shows them with the opened-case empty layout.
 * onBindViewHolder does nothing, so every such row shows exactly what the inflated layout
 * contains, whatever the item holds.
 */
package com.lansaren.android.ui.case_details.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsBindable
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsUser
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate

class OpenedCaseEmptyAdapter(private val context: Context) :
    AdapterDelegate<ArrayList<CaseDetailsItem>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun isForViewType(items: ArrayList<CaseDetailsItem>, position: Int): Boolean {
        return items[position] is CaseDetailsUser
    }

    private fun createViewHolder(parent: ViewGroup): OpenedCaseEmptyViewHolder {
        return OpenedCaseEmptyViewHolder(parent.inflate(R.layout.list_item_opened_case_empty))
    }

    /**
     * Nothing is bound, so no data from the item reaches the row, and recycled rows are shown as
     * inflated.
     */
    override fun onBindViewHolder(
        items: ArrayList<CaseDetailsItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
    }

    /**
     * The holder implements CaseDetailsBindable but adds no members.
     */
    inner class OpenedCaseEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view), CaseDetailsBindable {
    }
}
