/*
 * Draws a DailySection header of the payment list and reports taps on its action button through
 * SectionClickListener. It uses the same payment-method row layout as daily items. It follows the
 * same claim, create and bind sequence as the item delegate but matches only DailySection entries,
 * so sections get their own view type even though their rows look alike. The casts in bind depend
 * on the manager giving this delegate's holders only the rows it claimed.
 */
package com.lansaren.android.ui.main.payment_page.adapter.daily

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.daily.DailySection
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate
import org.jetbrains.anko.onClick

class DailySectionDelegate(private val context: Context,
                        val listener: SectionClickListener?) : AdapterDelegate<ArrayList<PaymentItem>> {
    /**
     * Returns true only for DailySection entries, and position must be a valid index into list.
     */
    override fun isForViewType(list: ArrayList<PaymentItem>, position: Int): Boolean {
        return list[position] is DailySection
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(parent)
    }

    fun inflateViewHolder(parent: ViewGroup): DailySectionViewHolder {
        // Reuses list_item_payment_method, so a section header fills the same title, description,
        // points, price and button views as an item row.
        return DailySectionViewHolder(parent.inflate(R.layout.list_item_payment_method))
    }

    override fun onBindViewHolder(list: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as DailySectionViewHolder).bind(list[position] as DailySection)
    }

    interface SectionClickListener {
        fun onSectionClick(item: DailySection)
    }

    inner class DailySectionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(section: DailySection) {
            // As with items, zero points shows "X", while 40 shows "40".
            val points = if (section.points() == 0) "X" else section.points().toString()

            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_title).text = section.title()
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_description).text = section.description()
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_points).text = points
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_price).text = itemView.context.getString(R.string.text_free)
            // The button is enabled or disabled for each section on every bind, so a recycled row
            // never keeps the previous section's state.
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).isEnabled = section.enabled()
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).text = section.buttonText(itemView.context)
            // Replacing the handler on each bind ties the tap to the section now shown. Nothing
            // happens when listener is null.
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).onClick {
                listener?.onSectionClick(section)
            }
        }
    }
}
