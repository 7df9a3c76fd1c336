/*
 * A RecyclerView adapter for the case-details list that hands view types, view creation and
 * binding to an AdapterDelegatesManager working over the whole item list. One delegate is
 * registered in init for each kind of row. The activity replaces the whole list through
 * setCaseDetails, or after an opening trims it to its first row and appends the result. The row at
 * index 1 is expected to be the price row that holds the open-button state.
 */
package com.lansaren.android.ui.case_details

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.common.ui.adapter.delegate.casedetails.pubg.CaseDetailsSkinAdapter
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsPrice
import com.lansaren.android.model.case_details.CaseDetailsSkin
import com.lansaren.android.ui.adapter.AdapterDelegatesManager
import com.lansaren.android.ui.case_details.adapter.ContainingsAdapter
import com.lansaren.android.ui.case_details.adapter.CsgoSkinAdapter
import com.lansaren.android.ui.case_details.adapter.EmptyCaseAdapter
import com.lansaren.android.ui.case_details.adapter.HeaderAdapter
import com.lansaren.android.ui.case_details.adapter.OpenedCaseEmptyAdapter
import com.lansaren.android.ui.case_details.adapter.PointsRewardAdapter
import com.lansaren.android.ui.case_details.adapter.RewardPointsAdapter
import com.lansaren.android.ui.case_details.adapter.SkinRewardAdapter

class CaseDetailsAdapter(context: Context,
                         openCase: (id: Int) -> Unit,
                         showSkinDetails: (skin: CaseDetailsSkin) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegateManager = AdapterDelegatesManager<ArrayList<CaseDetailsItem>>()
    /**
     * setCaseDetails stores the caller's list itself rather than a copy, so later removals and
     * additions also change that list.
     */
    private var items: ArrayList<CaseDetailsItem> = ArrayList()

    init {
        // The containings and both skin delegates receive the activity's callbacks; the skin
        // delegates share showSkinDetails.
        delegateManager.addDelegate(ContainingsAdapter { openCase(it) })
        delegateManager.addDelegate(EmptyCaseAdapter())
        delegateManager.addDelegate(HeaderAdapter())
        delegateManager.addDelegate(PointsRewardAdapter(context))
        delegateManager.addDelegate(SkinRewardAdapter(context))
        delegateManager.addDelegate(RewardPointsAdapter(context))
        delegateManager.addDelegate(OpenedCaseEmptyAdapter(context))
        delegateManager.addDelegate(CsgoSkinAdapter(context, { showSkinDetails(it) }))
        delegateManager.addDelegate(CaseDetailsSkinAdapter(context, { showSkinDetails(it) }))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    fun setOpenButtonEnabled(isEnabled: Boolean) {
        // This does nothing unless the row at index 1 is a CaseDetailsPrice, and it redraws only
        // that row.
        val item = items[1] as? CaseDetailsPrice
        if (item != null) {
            item.openEnabled = isEnabled
            notifyItemChanged(1)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegateManager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        return delegateManager.getItemViewType(items, position)
    }


    fun setCaseDetails(caseDetailsItems: ArrayList<CaseDetailsItem>) {
        items = caseDetailsItems
        notifyDataSetChanged()
    }

    // Removes every item except the first one
    fun clearCaseDetails() {
        // The loop walks down from the last index so that removals do not shift the positions
        // still to visit. With 4 items, size is 3, indexes 3, 2 and 1 are removed, and the range 1
        // to 3 is reported as removed.
        val size = items.size - 1
        if (size >= 1) {
            (size downTo 1).forEach {
                items.remove(items[it])
            }
        }
        notifyItemRangeRemoved(1, size)
    }

    fun addCaseDetail(caseDetail: CaseDetailsItem?) {
        // A null result is ignored; position 1 is reported because this runs right after
        // clearCaseDetails has left one row.
        if (caseDetail != null) {
            items.add(caseDetail)
            notifyItemInserted(1)
        }
    }
}
