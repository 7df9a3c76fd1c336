/*
 * Draws the RewardEntry rows of the shared history list. It claims those positions, inflates the
 * empty-case layout and writes the entry's formatted timestamp into its single text view.
 */
package com.lansaren.android.ui.main.history.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.reward.RewardEntry as RewardEmptyCase
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate

class EmptyCaseAdapter : AdapterDelegate<ArrayList<DateDisplayable>> {

	override fun onCreateViewHolder(parent: ViewGroup): EmptyCaseViewHolder {
		val view = parent.inflate(R.layout.list_item_empty_case)
		return EmptyCaseViewHolder(view)
	}

	override fun isForViewType(list: ArrayList<DateDisplayable>, position: Int): Boolean {
		// Ownership is decided only by the element's runtime type at that position.
		return list[position] is RewardEmptyCase
	}

	override fun onBindViewHolder(list: ArrayList<DateDisplayable>, position: Int,
								  holder: RecyclerView.ViewHolder, payloads: List<Any>) {

		// The cast relies on isForViewType having claimed this position for a RewardEntry.
		val entry = list[position] as RewardEmptyCase
		(holder as EmptyCaseViewHolder).bind(entry)
	}

	inner class EmptyCaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		fun bind(emptyCase: RewardEmptyCase) {
			// A null timestamp is passed as 0L rather than skipped, so the row always gets some
			// date text.
			itemView.findViewById<TypefaceTextView>(R.id.item_empty_tv_content).text = emptyCase.formatDate(emptyCase.timestamp?: 0L)
		}

	}

}
