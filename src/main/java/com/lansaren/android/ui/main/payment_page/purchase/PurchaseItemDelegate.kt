/*
 * Shows each PurchaseItem entry of a mixed PaymentItem list as a row built from the shared
 * payment-method layout. isForViewType decides which positions belong here, onCreateViewHolder
 * inflates the row, and onBindViewHolder passes the entry to the holder's bindItem. bindItem fills
 * in the title, description, points and the item's own price, then wires the action button to the
 * listener held by this delegate.
 */
package com.lansaren.android.ui.main.payment_page.purchase

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.purchase.PurchaseItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_payment_method.view.*
import org.jetbrains.anko.onClick

/**
 * [AdapterDelegate] for [PurchaseItem] objects.
 */
class PurchaseItemDelegate(private val context: Context,
                           private var listener: PurchaseItemDelegate.PurchaseItemListener?) :
        AdapterDelegate<ArrayList<PaymentItem>> {

    /**
     * Claims a position only when its entry is a PurchaseItem. The casts in onBindViewHolder are
     * sound only for positions this returned true for.
     */
    override fun isForViewType(items: ArrayList<PaymentItem>, position: Int): Boolean =
            items[position] is PurchaseItem


    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            createItemViewHolder(parent)


    fun createItemViewHolder(parent: ViewGroup): PurchaseItemViewHolder =
            PurchaseItemViewHolder(parent.inflate(R.layout.list_item_payment_method))


    override fun onBindViewHolder(items: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        // Both casts throw ClassCastException if a holder or entry of another type is routed here.
        val viewHolder = holder as PurchaseItemViewHolder
        viewHolder.bindItem(items[position] as PurchaseItem)
    }


    inner class PurchaseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItem(purchaseItem: PurchaseItem) {
            // Zero points shows the literal "X" instead of a number, so 0 gives "X" and 25 gives
            // "25".
            val points: String = if (purchaseItem.points == 0) "X"
                                 else purchaseItem.points.toString()
            with(itemView) {
                payment_item_tv_title.text = purchaseItem.getTitle()
                payment_item_tv_description.text = purchaseItem.description
                payment_item_tv_points.text = points
                payment_item_tv_price.text = purchaseItem.price

                // A disabled button ignores taps, so an item whose isAvailable is false never
                // reaches the listener.
                payment_item_btn_action.isEnabled = purchaseItem.isAvailable
                payment_item_btn_action.text = purchaseItem.getActionText(context)
                // The click handler is replaced on every bind, so a recycled row reports the item
                // most recently bound to it.
                payment_item_btn_action.onClick {
                    // The listener is read when the tap happens, not at bind time. If it is null,
                    // the tap does nothing.
                    getListener()?.onItemClick(purchaseItem)
                }
            }
        }

    }


    fun getListener(): PurchaseItemDelegate.PurchaseItemListener? = listener


    interface PurchaseItemListener {

        fun onItemClick(item: PurchaseItem): Unit?

    }

}
