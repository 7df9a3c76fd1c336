/*
 * Draws offerwall entries of the payment list in a delegate-based RecyclerView adapter. The
 * adapter picks this delegate when an element is an OfferwallItem, then inflates and binds that
 * row here. bind copies the model's fields into the shared payment row and forwards button taps to
 * the listener.
 */
package com.lansaren.android.ui.main.payment_page.offerwall

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.offerwall.OfferwallItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate
import org.jetbrains.anko.onClick

/**
 * listener may be replaced or cleared at any time; each tap calls whichever listener is set at
 * that moment.
 */
class OfferwallItemDelegate(private val context: Context,
                            var listener: OnOfferwallItemClickListener?):
    AdapterDelegate<ArrayList<PaymentItem>> {

    interface OnOfferwallItemClickListener {
        fun onItemClick(model: OfferwallItem)
    }

    /**
     * Ownership depends only on the runtime type, so the order in which the list is built does not
     * affect which delegate draws a row.
     */
    override fun isForViewType(list: ArrayList<PaymentItem>, position: Int): Boolean {
        return list[position] is OfferwallItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(list: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as OfferwallItemHolder).bind(list[position] as OfferwallItem)
    }

    /**
     * Uses the same row layout as the invite and section rows, so every view id looked up in bind
     * must exist in that layout.
     */
    fun createViewHolder(parent: ViewGroup): OfferwallItemHolder {
        return OfferwallItemHolder(parent.inflate(R.layout.list_item_payment_method))
    }

    inner class OfferwallItemHolder(view: View): RecyclerView.ViewHolder(view) {

        /**
         * The views are found again on each bind rather than cached in the holder.
         */
        fun bind(item: OfferwallItem) {
            // zero points are shown as "X"
            val point = (if (item.points == 0) "X" else "${item.points}")

            with (itemView) {
                findViewById<TypefaceTextView>(R.id.payment_item_tv_title).text = item.getTitle()
                findViewById<TypefaceTextView>(R.id.payment_item_tv_description).text = item.description
                findViewById<TypefaceTextView>(R.id.payment_item_tv_points).text = point
                findViewById<TypefaceTextView>(R.id.payment_item_tv_price).text = context.getString(R.string.text_free)
                // A disabled button receives no taps, so the handler below fires only for active
                // items.
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).isEnabled = item.isActive
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).text = item.getButtonText(context)

                // The handler is replaced on every bind, so a recycled row never sends a stale
                // item.
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).onClick {
                    listener?.onItemClick(item)
                }
            }
        }
    }
}
