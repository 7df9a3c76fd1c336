/*
 * Renders GiftSection entries of a mixed PaymentItem list as rows inflated from the same
 * payment-method layout the item adapters use, and passes action-button taps to an optional
 * listener. isForViewType claims positions holding a GiftSection, and onBindViewHolder casts
 * holder and element before bind writes title, description, points, price and button state. A
 * holder from another delegate, or a position holding another PaymentItem type, makes those casts
 * throw ClassCastException.
 */
package com.lansaren.android.ui.main.payment_page.gift

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.gift.GiftSection
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate

/**
 * A null listener leaves the row displayed, but button taps are dropped.
 */
class GiftSectionAdapter(private val context: Context,
                             val listener: GiftSectionListener?)
    : AdapterDelegate<ArrayList<PaymentItem>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    /**
     * True only for GiftSection elements; the position must be inside items.
     */
    override fun isForViewType(items: ArrayList<PaymentItem>, position: Int): Boolean {
        return items[position] is GiftSection
    }

    /**
     * Returns the concrete holder type, which onCreateViewHolder widens to
     * RecyclerView.ViewHolder.
     */
    fun createViewHolder(parent: ViewGroup): GiftSectionViewHolder {
        return GiftSectionViewHolder(
            parent.inflate(R.layout.list_item_payment_method))
    }

    inner class GiftSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(section: GiftSection) {

            val desc = section.description
            // A section with zero points shows "X"; for example, 15 points shows "15".
            val points = if (section.points == 0) "X" else section.points.toString()

            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_title).text = section.getTitle()
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_description).text = desc
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_points).text = points
            // The price field is fixed to the free-text resource, while getPrice supplies the
            // button label.
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_price).text =
                itemView.context.getString(R.string.text_free)
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).isEnabled = section.enabled
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).text = section.getPrice(itemView.context)

            // Rebinding overwrites the previous click listener, so a recycled row always reports
            // the section it currently shows.
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).setOnClickListener {

                listener?.onSectionClick(section)
            }
        }
    }

    override fun onBindViewHolder(items: ArrayList<PaymentItem>, position: Int,
                                  holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as GiftSectionViewHolder).bind(items[position] as GiftSection)
    }

    interface GiftSectionListener {
        fun onSectionClick(section: GiftSection)
    }
}
