/*
 * Draws invite section headers in the same payment list, using the same row layout as the invite
 * items. Rows are chosen by the runtime type of each element, and the holder is inflated and bound
 * through this delegate. Button taps on active sections are handed to the listener.
 */
package com.lansaren.android.ui.main.payment_page.invite

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.invite_users.InviteSection
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate
import org.jetbrains.anko.onClick

/**
 * context supplies the free-price string and the button text; while listener is null, taps on the
 * button do nothing.
 */
class InviteSectionDelegate(private val context: Context,
                            var listener: OnInviteSectionClickListener?):
        AdapterDelegate<ArrayList<PaymentItem>> {

    interface OnInviteSectionClickListener {
        fun onSectionClick(model: InviteSection)
    }

    /**
     * True only when the element at this position is an InviteSection; any other PaymentItem is
     * left for other delegates.
     */
    override fun isForViewType(list: ArrayList<PaymentItem>, position: Int): Boolean {
        return list[position] is InviteSection
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    /**
     * payloads is ignored, so every bind, partial or not, rewrites all fields of the row.
     */
    override fun onBindViewHolder(list: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as InviteSectionHolder).bind(list[position] as InviteSection)
    }

    fun createViewHolder(parent: ViewGroup): InviteSectionHolder {
        return InviteSectionHolder(parent.inflate(R.layout.list_item_payment_method))
    }

    /**
     * Inner, so that bind reads the delegate's context and its current listener.
     */
    inner class InviteSectionHolder(view: View): RecyclerView.ViewHolder(view) {

        /**
         * Any non-zero count prints as its plain number, so 150 shows as "150" and -5 as "-5".
         */
        fun bind(section: InviteSection) {
            // zero points are shown as "X"
            val point = (if (section.points == 0) "X" else "${section.points}")

            with (itemView) {
                findViewById<TypefaceTextView>(R.id.payment_item_tv_title).text = section.getTitle()
                findViewById<TypefaceTextView>(R.id.payment_item_tv_description).text = section.description
                findViewById<TypefaceTextView>(R.id.payment_item_tv_points).text = point
                // The price column always shows the text_free string, whatever the section holds.
                findViewById<TypefaceTextView>(R.id.payment_item_tv_price).text = context.getString(R.string.text_free)
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).isEnabled = section.isActive
                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).text = section.getButtonText(context)

                findViewById<TypefaceTextView>(R.id.payment_item_btn_action).onClick {
                    listener?.onSectionClick(section)
                }
            }
        }
    }
}
