/*
 * Draws the RewardItem rows of the history list: the amount, the creation date, a pluralised title
 * and an optional status line. The status line appears only when the item has a title. The title
 * is put into a shared status format string, and the part after the colon is made white and bold
 * by applyColorSpan.
 */
package com.lansaren.android.ui.main.history.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.reward.RewardItem as RewardPoints
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate

class PointsAdapter(val context: Context) : AdapterDelegate<ArrayList<DateDisplayable>> {

	override fun onCreateViewHolder(parent: ViewGroup): PointsViewHolder {
		val view = parent.inflate(R.layout.list_item_history_points)
		return PointsViewHolder(view)
	}

	override fun isForViewType(list: ArrayList<DateDisplayable>, position: Int): Boolean {
		// Claims a position only when its element is a RewardItem.
		return list[position] is RewardPoints
	}

	override fun onBindViewHolder(list: ArrayList<DateDisplayable>, position: Int,
								  holder: RecyclerView.ViewHolder, payloads: List<Any>) {

		// The cast relies on isForViewType having claimed this position for a RewardItem.
		val item = list[position] as RewardPoints
		(holder as PointsViewHolder).bind(item)
	}

	inner class PointsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		fun bind(historyPoints: RewardPoints) {

			// Main
			itemView.findViewById<TypefaceTextView>(R.id.item_points_tv).text = "${historyPoints.amount}"
			itemView.findViewById<TypefaceTextView>(R.id.item_points_tv_date).text =
					historyPoints.formatDate(historyPoints.createdAt)

			// Titles
			itemView.findViewById<TypefaceTextView>(R.id.item_points_tv_title).text =
					context.resources.getQuantityString(R.plurals.plural_reward_points,
							historyPoints.amount , historyPoints.amount)


			// Status
			itemView.findViewById<TypefaceTextView>(R.id.item_points_tv_status).let { v ->
				// Hidden first, so a reused row shows no status of the item it showed before
				v.visibility = View.GONE
				// The item's title, not its amount, fills the status format string.
				historyPoints.title?.let {
					v.visibility = View.VISIBLE
					val formatString = context.getString(R.string.text_format_status)
					val text = String.format(formatString, it)
					itemView.findViewById<TypefaceTextView>(R.id.item_points_tv_status).text =
							applyColorSpan(android.R.color.white, text)
				}
			}

		}

		/**
		 * Styles the text from two characters after the first colon to its end, skipping the colon
		 * and the space after it. For a text like "Status: Sent" the colon is at index 6, so the
		 * spans cover 8 up to 12, which is "Sent". Both spans are exclusive at each end, so text
		 * inserted at their edges would not take the style.
		 */
		private fun applyColorSpan(color: Int, text: String): SpannableString {

			val result = SpannableString(text)
			val c = ContextCompat.getColor(context, color)
			result.setSpan(ForegroundColorSpan(c),
					text.indexOf(":") + 2, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			result.setSpan(StyleSpan(Typeface.BOLD),
					text.indexOf(":") + 2, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			return result
		}

	}

}
