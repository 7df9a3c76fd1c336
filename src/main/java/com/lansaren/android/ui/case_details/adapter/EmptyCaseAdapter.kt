/*
 * Renders rows for CaseDetailsEmptyCase items as a title text and a subtitle text. The delegate
 * takes no constructor arguments or callbacks. isForViewType claims only those items, so the cast
 * of the item in onBindViewHolder holds.
 */
package com.lansaren.android.ui.case_details.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsHeader as CaseDetailsEmptyCase
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_case_details_empty_case.view.*

class EmptyCaseAdapter() :
    AdapterDelegate<ArrayList<CaseDetailsItem>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun isForViewType(items: ArrayList<CaseDetailsItem>, position: Int): Boolean {
        return items[position] is CaseDetailsEmptyCase
    }

    private fun createViewHolder(parent: ViewGroup): EmptyCaseViewHolder {
        return EmptyCaseViewHolder(parent.inflate(R.layout.list_item_case_details_empty_case))
    }

    override fun onBindViewHolder(
        items: ArrayList<CaseDetailsItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        // The item is cast first and becomes the receiver, then the holder is cast and bound with
        // it.
        with(items[position] as CaseDetailsEmptyCase) {
            (holder as EmptyCaseViewHolder).bind(this)
        }
    }

    inner class EmptyCaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(emptyCase: CaseDetailsEmptyCase) {
            // Both texts are assigned on every bind, which replaces any text left from a recycled
            // row.
            itemView.item_empty_tv_title.text = emptyCase.title
            itemView.item_empty_tv_content.text = emptyCase.subtitle
        }
    }
}
