/*
 * Shows each ReferralItem entry of a mixed PaymentItem list in the shared payment-method row.
 * Positions holding a ReferralItem are claimed by isForViewType, get a row from
 * onCreateViewHolder, and are filled by bindItem through onBindViewHolder. The price field always
 * shows the free-text string resource. The action button passes the tapped item to the delegate's
 * ReferralItemListener.
 */
package com.lansaren.android.ui.main.payment_page.referral

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.referral.ReferralItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_payment_method.view.*
import org.jetbrains.anko.onClick

/**
 * [AdapterDelegate] for [ReferralItem] objects.
 */
class ReferralItemDelegate(private val context: Context,
                           private var listener: ReferralItemListener?) :
        AdapterDelegate<ArrayList<PaymentItem>> {

    /**
     * True only for ReferralItem entries; onBindViewHolder's casts assume it only sees those
     * positions.
     */
    override fun isForViewType(items: ArrayList<PaymentItem>, position: Int): Boolean =
            items[position] is ReferralItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            createItemViewHolder(parent)


    fun createItemViewHolder(parent: ViewGroup): ReferralItemViewHolder =
            ReferralItemViewHolder(parent.inflate(R.layout.list_item_payment_method))


    override fun onBindViewHolder(items: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        // A holder or entry of another type makes these casts throw ClassCastException.
        val viewHolder = holder as ReferralItemViewHolder
        viewHolder.bindItem(items[position] as ReferralItem)
    }


    inner class ReferralItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItem(referralItem: ReferralItem) {
            // Zero points is replaced by the literal "X", so 0 shows "X" while 12 shows "12".
            val points: String = if (referralItem.points == 0) "X"
                                 else referralItem.points.toString()
            with(itemView) {
                payment_item_tv_title.text = referralItem.getTitle()
                payment_item_tv_description.text = referralItem.description
                payment_item_tv_points.text = points
                // Referral item rows take their price text from a resource, not from the item.
                payment_item_tv_price.text = context.getString(R.string.text_free)
                // When isAvailable is false, the disabled button keeps the item from reaching the
                // listener.
                payment_item_btn_action.isEnabled = referralItem.isAvailable
                payment_item_btn_action.text = referralItem.getActionText(context)
                // Setting the handler on each bind keeps a reused row tied to the item last bound,
                // not to an earlier one.
                payment_item_btn_action.onClick {
                    // The listener is fetched when the tap happens; if it is null, nothing is
                    // reported.
                    getListener()?.onItemClick(referralItem)
                }
            }
        }

    }

    fun getListener(): ReferralItemDelegate.ReferralItemListener? = listener

    interface ReferralItemListener {

        fun onItemClick(item: ReferralItem)

    }

}
