/*
 * Draws offerwall section headers in the payment list, using the same row layout as the other
 * payment delegates. The adapter routes a position here when its element is an OfferwallSection,
 * then creates and binds the holder through this delegate. A tap on the action button passes the
 * bound section to the listener.
 */
package com.lansaren.android.ui.main.payment_page.offerwall

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.offerwall.OfferwallSection
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate
import org.jetbrains.anko.onClick

/**
 * context is kept for the lifetime of the delegate and is used in every bind for string lookups.
 */
class OfferwallSectionDelegate(private val context: Context,
                               var listener: OnOfferwallSectionClickListener?):
        AdapterDelegate<ArrayList<PaymentItem>> {

    interface OnOfferwallSectionClickListener {
        fun onSectionClick(model: OfferwallSection)
    }

    /**
     * Elements of any other PaymentItem subtype return false and are drawn by their own delegates.
     */
    override fun isForViewType(list: ArrayList<PaymentItem>, position: Int): Boolean {
        return list[position] is OfferwallSection
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    /**
     * The casts throw if the adapter binds a position that isForViewType rejected; payloads is
     * never read, so the whole row is redrawn each time.
     */
    override fun onBindViewHolder(list: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as OfferwallSectionHolder).bind(list[position] as OfferwallSection)
    }

    fun createViewHolder(parent: ViewGroup): OfferwallSectionHolder {
        return OfferwallSectionHolder(parent.inflate(R.layout.list_item_payment_method))
    }

    /**
     * Inner class, so that the listener read at tap time is the delegate's current one.
     */
    inner class OfferwallSectionHolder(view: View): RecyclerView.ViewHolder(view) {

        fun bind(section: OfferwallSection) {
            // zero points are shown as "X"
            val point = (if (section.points == 0) "X" else "${section.points}")

            with (itemView) {
                findViewById<TypefaceTextView>(R.id.payment_item_tv_title).text = section.getTitle()
                findViewById<TypefaceTextView>(R.id.payment_item_tv_description).text = section.description
                findViewById<TypefaceTextView>(R.id.payment_item_tv_points).text = point
                findViewById<TypefaceTextView>(R.id.payment_item_tv_price).text = context.getString(R.string.text_free)
                // While isActive is false, the button stays disabled and the handler set below
                // never fires.
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).isEnabled = section.isActive
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).text = section.getButtonText(context)

                // Setting the handler again on each bind replaces the one left on a recycled view,
                // so a tap always reports the section shown at that moment.
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).onClick {
                    listener?.onSectionClick(section)
                }
            }
        }
    }
}
