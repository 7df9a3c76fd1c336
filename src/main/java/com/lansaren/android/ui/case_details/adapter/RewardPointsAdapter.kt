/*
 * Renders rows for CaseDetailsRewardPoints items as a formatted amount next to a label whose
 * wording follows the amount's plural form. isForViewType claims only those items, so the casts in
 * onBindViewHolder hold. The context is used only to reach the resources for the plural label.
 */
package com.lansaren.android.ui.case_details.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsBindable
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsRank as CaseDetailsRewardPoints
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.PointsFormatter
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_opened_case_points.view.*

class RewardPointsAdapter(private val context: Context) :
    AdapterDelegate<ArrayList<CaseDetailsItem>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun isForViewType(items: ArrayList<CaseDetailsItem>, position: Int): Boolean {
        return items[position] is CaseDetailsRewardPoints
    }

    private fun createViewHolder(parent: ViewGroup): RewardPointsViewHolder {
        return RewardPointsViewHolder(parent.inflate(R.layout.list_item_opened_case_points))
    }

    override fun onBindViewHolder(
        items: ArrayList<CaseDetailsItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        // The holder cast relies on this delegate's onCreateViewHolder, which only ever creates
        // RewardPointsViewHolder.
        with(holder as RewardPointsViewHolder) {
            bind(items[position] as CaseDetailsRewardPoints)
        }
    }

    inner class RewardPointsViewHolder(view: View) : RecyclerView.ViewHolder(view), CaseDetailsBindable {
        fun bind(points: CaseDetailsRewardPoints) {
            // The value text is the amount after PointsFormatter.format, while the label below
            // uses the raw amount.
            itemView.open_case_reward_points_tv_points_value.text = PointsFormatter.format(points.amount)
            // amount chooses the locale's plural form and also fills the format argument, so 1 and
            // 5 can use different wording.
            itemView.open_case_reward_points_tv_points_name.text =
                context.resources.getQuantityString(R.plurals.plural_reward_points, points.amount, points.amount)
        }
    }
}
