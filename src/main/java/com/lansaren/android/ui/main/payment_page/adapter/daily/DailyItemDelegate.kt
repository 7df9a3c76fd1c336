/*
 * Draws a DailyItem entry of the payment list as a payment-method row and reports taps on its
 * action button to an optional listener. The parent adapter's delegate manager asks isForViewType
 * which rows belong here. It then calls onCreateViewHolder to inflate the row and onBindViewHolder
 * to fill it. The casts in binding hold only because this delegate binds the rows it claimed,
 * using holders it created.
 */
package com.lansaren.android.ui.main.payment_page.adapter.daily

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.daily.DailyItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate
import org.jetbrains.anko.onClick

class DailyItemDelegate(private val context: Context,
                        val listener: ItemClickListener?) : AdapterDelegate<ArrayList<PaymentItem>> {

    /**
     * Claims a row only when the entry at position is a DailyItem, and position must be a valid
     * index into list.
     */
    override fun isForViewType(list: ArrayList<PaymentItem>, position: Int): Boolean {
        return list[position] is DailyItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(parent)
    }

    fun inflateViewHolder(parent: ViewGroup): DailyItemViewHolder {
        return DailyItemViewHolder(parent.inflate(R.layout.list_item_payment_method))
    }

    override fun onBindViewHolder(list: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as DailyItemViewHolder).bind(list[position] as DailyItem)
    }

    interface ItemClickListener {
        fun onItemClick(item: DailyItem)
    }

    inner class DailyItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(item: DailyItem) {
            // A zero point count is shown as "X". For example, 0 gives "X" and 25 gives "25".
            val points = if (item.points() == 0) "X" else item.points().toString()

            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_title).text = item.title()
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_description).text = item.description()
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_points).text = points
            // The price text is always the free-of-charge string, whatever the item holds.
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_tv_price).text = itemView.context.getString(R.string.text_free)
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).isEnabled = item.enabled()
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).text = item.buttonText(itemView.context)
            // The click handler is set again on every bind, so a recycled view reports the item it
            // now shows. With a null listener the tap does nothing.
            itemView.findViewById<TypefaceTextView>(R.id.payment_item_btn_action).onClick {
                listener?.onItemClick(item)
            }
        }
    }
}
