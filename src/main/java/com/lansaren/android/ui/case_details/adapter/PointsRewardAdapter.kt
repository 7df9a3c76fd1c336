/*
 * Supplies one view type of a case-details list: isForViewType claims positions holding a
 * CaseDetailsStats (imported as CaseDetailsPoints), onCreateViewHolder inflates the reward-points
 * row, and onBindViewHolder hands the item to PointsViewHolder.bind. bind fills the title, the
 * description and a min–max points label, choosing raw or PointsFormatter-abbreviated numbers by
 * their combined digit count.
 */
package com.lansaren.android.ui.case_details.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsStats as CaseDetailsPoints
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.PointsFormatter
import com.lansaren.android.util.ViewUtils

class PointsRewardAdapter(private val context: Context) : AdapterDelegate<ArrayList<CaseDetailsItem>> {
    override fun isForViewType(items: ArrayList<CaseDetailsItem>, position: Int): Boolean = items[position] is CaseDetailsPoints

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createViewHolder(parent)

    fun createViewHolder(parent: ViewGroup): PointsViewHolder = PointsViewHolder(ViewUtils.inflate(parent, R.layout.list_item_case_details_reward_points))

    override fun onBindViewHolder(items: ArrayList<CaseDetailsItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val points = items[position]
        // Both casts hold only when the holder came from createViewHolder and the item passed
        // isForViewType; any other pairing throws ClassCastException.
        holder as PointsViewHolder
        holder.bind(points as CaseDetailsPoints)
    }

    /**
     * Inner so that the formatters can reach the adapter's context for string resources.
     */
    inner class PointsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(points: CaseDetailsPoints) {
            itemView.findViewById<TypefaceTextView>(R.id.points_reward_tv_points).text = formatPointsRange(points.minPoints, points.maxPoints)
            itemView.findViewById<TypefaceTextView>(R.id.points_reward_tv_description).text = points.description
            itemView.findViewById<TypefaceTextView>(R.id.points_reward_tv_title).text = points.title
        }

        /**
         * Counts the characters of both decimal strings, minus sign included: 100 and 5000 give 3
         * + 4 = 7, below 8, so the raw ints are formatted, while 1000 and 50000 give 4 + 5 = 9 and
         * take the abbreviated path.
         */
        private fun formatPointsRange(min: Int, max: Int): String {
            val MAX_LENGTH = 8

            // Long boundaries are shown in abbreviated form
            if (min.toString().length + max.toString().length >= MAX_LENGTH) {
                return formatPointsRangeAbbreviated(min, max)
            }

            return String.format(context.getString(R.string.text_format_points_boundaries), min, max)
        }

        private fun formatPointsRangeAbbreviated(min: Int, max: Int): String {
            val minLabel = PointsFormatter.format(min)
            val maxLabel = PointsFormatter.format(max)
            // The same format resource receives Ints in formatPointsRange but Strings here, so its
            // two placeholders must accept both kinds of argument.
            return String.format(context.getString(R.string.text_format_points_boundaries), minLabel, maxLabel)
        }
    }

}
