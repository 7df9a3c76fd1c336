/*
 * Renders InfoItem entries of a mixed PaymentItem list as rows from the shared payment-method
 * layout, and forwards action-button taps to an optional listener. isForViewType claims positions
 * whose element is an InfoItem, onCreateViewHolder inflates a row, and onBindViewHolder casts both
 * holder and element to this file's types before bind fills the row. If any other holder or
 * element reaches onBindViewHolder, the casts throw ClassCastException.
 */
package com.lansaren.android.ui.main.payment_page.info

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.info.InfoItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate

/**
 * The listener is optional; when it is null, taps on the action button are ignored.
 */
class InfoItemAdapter(private val context: Context,
                             val listener: InfoItemListener?)
    : AdapterDelegate<ArrayList<PaymentItem>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    /**
     * The position has to be a valid index into items, or the lookup throws.
     */
    override fun isForViewType(items: ArrayList<PaymentItem>, position: Int): Boolean {
        return items[position] is InfoItem
    }

    fun createViewHolder(parent: ViewGroup): InfoItemViewHolder {
        return InfoItemViewHolder(
            parent.inflate(R.layout.list_item_payment_method))
    }

    inner class InfoItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: InfoItem) {

            val desc = item.description
            // Zero points is displayed as "X" rather than "0"; 120 points displays "120".
            val points = if (item.points == 0) "X" else item.points.toString()

            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_title).text = item.getTitle()
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_description).text = desc
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_points).text = points
            // The free-text resource is always shown here whatever the item holds; the item's
            // price text appears on the button.
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_price).text =
                itemView.context.getString(R.string.text_free)
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).isEnabled = item.enabled
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).text = item.getPrice(itemView.context)

            // Setting the listener again on each bind replaces the earlier one, so a recycled view
            // reports its current item, not a stale one.
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).setOnClickListener {

                listener?.onItemClick(item)
            }
        }
    }

    /**
     * The payloads list is unused; every call performs a full bind.
     */
    override fun onBindViewHolder(items: ArrayList<PaymentItem>, position: Int,
                                  holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as InfoItemViewHolder).bind(items[position] as InfoItem)
    }

    interface InfoItemListener {
        fun onItemClick(item: InfoItem)
    }
}
