/*
 * Draws the RewardDetail rows of the history list: the skin image, the award date, the skin name
 * and, when the item has status text, a status line. The numeric status is used as an index into
 * TradeOfferStatus.values(). NO_TRADE_URL is drawn in the hyperlink colour and underlined, and
 * every other status is white and bold. Tapping a row with a mapped status reports that status to
 * the HistoryItemEventListener given to the adapter, which all rows share.
 */
package com.lansaren.android.ui.main.history.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.ParcelableSpan
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.pubgskins.android.R
import com.lansaren.android.model.trade_offer.TradeOfferStatus
import com.lansaren.android.model.reward.DateDisplayable
import com.lansaren.android.model.reward.RewardDetail as RewardSkin
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.loadImage
import com.lansaren.android.util.inflate
import org.jetbrains.anko.onClick

class SkinAdapter(
		val context: Context,
		val historyAdapterCallback: HistoryItemEventListener) : AdapterDelegate<ArrayList<DateDisplayable>> {

	/**
	 * Read from resources once per adapter and reused for every row as the gap between the status
	 * text and its question-mark icon.
	 */
	val padding = context.resources.getDimensionPixelSize(R.dimen.histor_list_skin_drawable_padding)

	override fun onCreateViewHolder(parent: ViewGroup): SkinViewHolder {
		val view = parent.inflate(R.layout.list_item_history_skin)
		return SkinViewHolder(view)
	}

	override fun isForViewType(list: ArrayList<DateDisplayable>, position: Int): Boolean {
		return list[position] is RewardSkin
	}

	override fun onBindViewHolder(list: ArrayList<DateDisplayable>, position: Int,
								  holder: RecyclerView.ViewHolder, payloads: List<Any>) {

		val item = list[position] as RewardSkin
		(holder as SkinViewHolder).bind(item)
	}

	/**
	 * Receives the TradeOfferStatus of a row whose status was mapped and then tapped.
	 */
	interface HistoryItemEventListener {
		fun onStatusClick(status: TradeOfferStatus)
	}

	inner class SkinViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		fun bind(historySkin: RewardSkin) {

			// Main
			itemView.findViewById<SimpleDraweeView>(R.id.item_skin_iv).loadImage("https://cdn.example/" + historySkin.imagePath)
			itemView.findViewById<TypefaceTextView>(R.id.item_skin_tv_date).text =
					historySkin.formatDate(historySkin.awardedAt)

			// Titles
			itemView.findViewById<TypefaceTextView>(R.id.item_skin_tv_title).text = historySkin.skinName

			// Status
			itemView.findViewById<TypefaceTextView>(R.id.item_skin_tv_status).let { v ->
				// Reset first, so a reused row keeps no status or tap of the item it showed before
				v.visibility = View.GONE
				itemView.setOnClickListener(null)
				historySkin.statusText?.let {

					// Apply question mark
					v.visibility = View.VISIBLE
					// The icon is set before the status id is checked, so it shows even when the
					// status is null and the text stays unstyled.
					v.applyDrawable(R.drawable.ic_question_mark, padding)

					val formatString = context.getString(R.string.text_format_status)
					val text = String.format(formatString, it)
					v.text = text

					// Map status
					val statuses = TradeOfferStatus.values()
					// status is taken as an ordinal: values() lists the constants in declaration
					// order, so 0 maps to the first constant.
					val statusId = historySkin.status

					// Without a status id the row keeps the plain formatted text and gets no click
					// listener.
					statusId?.let {

						val tradeStatus = statuses[statusId]

						itemView.findViewById<TypefaceTextView>(R.id.item_skin_tv_status).text =
								when (tradeStatus) {

									// Only the second span differs between the two branches: an
									// underline for a missing trade URL, bold otherwise. The
									// colour span is applied in both.
									TradeOfferStatus.NO_TRADE_URL -> applyColorSpan(R.color.color_et_hyperlink, text,
											UnderlineSpan())
									else -> applyColorSpan(android.R.color.white, text,
											StyleSpan(Typeface.BOLD))

								}

						// Click listener
						if (historySkin.status != null) {
							itemView.onClick {
								// The status is read again from the item when the tap happens,
								// rather than reusing tradeStatus.
								historyAdapterCallback.onStatusClick(TradeOfferStatus.values()[historySkin.status!!])
							}
						}

					}

				}
			}

		}

		/**
		 * Uses the same colon-plus-two range as the points row, but the caller supplies the second
		 * span, so one helper serves both the underlined and the bold status.
		 */
		private fun applyColorSpan(color: Int, text: String, style: ParcelableSpan): SpannableString {

			val result = SpannableString(text)
			val c = ContextCompat.getColor(context, color)
			result.setSpan(ForegroundColorSpan(c),
					text.indexOf(":") + 2, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			result.setSpan(style,
					text.indexOf(":") + 2, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			return result
		}

		// Shows the drawable at the end of the text with the given padding
		private fun TextView.applyDrawable(drawableRes: Int, drawablePadding: Int) {
			// Only the end slot gets the drawable; the zeros clear the start, top and bottom
			// slots.
			setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0)
			compoundDrawablePadding = drawablePadding
		}

	}

}
