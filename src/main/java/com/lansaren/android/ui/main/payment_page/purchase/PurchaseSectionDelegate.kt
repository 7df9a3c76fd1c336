/*
 * Shows each PurchaseSection entry of a mixed PaymentItem list, using the same row layout as
 * individual items. isForViewType picks out section positions, onCreateViewHolder inflates a row,
 * and onBindViewHolder hands the section to bindSection. Unlike purchase items, the price field
 * always shows the free-text string resource rather than a value from the model. The action button
 * forwards taps to the delegate's section listener.
 */
package com.lansaren.android.ui.main.payment_page.purchase

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.purchase.PurchaseSection
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_payment_method.view.*
import org.jetbrains.anko.onClick

/**
 * [AdapterDelegate] for [PurchaseSection] objects.
 */
class PurchaseSectionDelegate(private val context: Context,
                              private var listener: PurchaseSectionDelegate.PurchaseSectionListener?) :
        AdapterDelegate<ArrayList<PaymentItem>> {

    /**
     * Only PurchaseSection entries match, which keeps the unchecked casts in onBindViewHolder from
     * failing.
     */
    override fun isForViewType(items: ArrayList<PaymentItem>, position: Int): Boolean =
            items[position] is PurchaseSection


    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        createSectionViewHolder(parent)


    fun createSectionViewHolder(parent: ViewGroup): PurchaseSectionViewHolder =
            PurchaseSectionViewHolder(parent.inflate(R.layout.list_item_payment_method))


    override fun onBindViewHolder(items: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        // Both casts throw ClassCastException if this delegate is given a holder or entry it did
        // not claim.
        val viewHolder = holder as PurchaseSectionViewHolder
        viewHolder.bindSection(items[position] as PurchaseSection)
    }


    inner class PurchaseSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindSection(purchaseSection: PurchaseSection) {
            // A section with 0 points displays "X"; any other count, such as 7, displays as "7".
            val points: String = if (purchaseSection.points == 0) "X"
                                 else purchaseSection.points.toString()
            with(itemView) {
                payment_item_tv_title.text = purchaseSection.getTitle()
                payment_item_tv_description.text = purchaseSection.description
                payment_item_tv_points.text = points
                // The price comes from a string resource, not from the section, so every section
                // row shows the same price text.
                payment_item_tv_price.text = context.getString(R.string.text_free)

                // Sections that are not available get a disabled button, which blocks their clicks
                // from reaching the listener.
                payment_item_btn_action.isEnabled = purchaseSection.isAvailable
                payment_item_btn_action.text = purchaseSection.getActionText(context)
                // Rebinding replaces the previous handler, so the tap always refers to the section
                // now shown in this row.
                payment_item_btn_action.onClick {
                    // The listener is looked up when the tap happens; a null listener makes the
                    // tap a no-op.
                    getListener()?.onSectionClick(purchaseSection)
                }

            }
        }

    }


    fun getListener(): PurchaseSectionDelegate.PurchaseSectionListener? = listener

    interface PurchaseSectionListener {

        fun onSectionClick(section: PurchaseSection)

    }

}
