/*
 * Draws invite entries of the payment list as rows in a delegate-based RecyclerView adapter. The
 * adapter asks isForViewType which delegate owns a position, then creates and binds that position
 * through the same delegate. Each holder fills the shared payment row from an InviteItem and
 * passes button taps to the listener.
 */
package com.lansaren.android.ui.main.payment_page.invite

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.invite_users.InviteItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate
import org.jetbrains.anko.onClick

/**
 * listener is mutable and is read only when a tap happens, so swapping it also changes rows that
 * are already bound.
 */
class InviteItemDelegate(private val context: Context,
                         var listener: OnInviteItemClickListener?):
    AdapterDelegate<ArrayList<PaymentItem>> {

    interface OnInviteItemClickListener {
        fun onItemClick(model: InviteItem)
    }

    override fun isForViewType(list: ArrayList<PaymentItem>, position: Int): Boolean {
        return list[position] is InviteItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    /**
     * Both casts assume the adapter routes here only after isForViewType returned true for this
     * position; otherwise they throw ClassCastException.
     */
    override fun onBindViewHolder(list: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as InviteItemHolder).bind(list[position] as InviteItem)
    }

    fun createViewHolder(parent: ViewGroup): InviteItemHolder {
        return InviteItemHolder(parent.inflate(R.layout.list_item_payment_method))
    }

    inner class InviteItemHolder(view: View): RecyclerView.ViewHolder(view) {

        fun bind(item: InviteItem) {
            // zero points are shown as "X"
            val point = (if (item.points == 0) "X" else "${item.points}")

            with (itemView) {
                findViewById<TypefaceTextView>(R.id.payment_item_tv_title).text = item.getTitle()
                findViewById<TypefaceTextView>(R.id.payment_item_tv_description).text = item.description
                findViewById<TypefaceTextView>(R.id.payment_item_tv_points).text = point
                findViewById<TypefaceTextView>(R.id.payment_item_tv_price).text = context.getString(R.string.text_free)
                // A disabled view gets no clicks, so taps reach the listener only for active
                // items.
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).isEnabled = (item.isActive)
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).text = item.getButtonText(context)

                // Each bind installs a new handler in place of the previous one, so a recycled row
                // reports its current item and never the one it showed before.
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).onClick {
                    listener?.onItemClick(item)
                }
            }
        }
    }
}
