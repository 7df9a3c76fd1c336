/*
 * Shows each ReferralSection entry of a mixed PaymentItem list in the same payment-method row
 * layout as the other entries. isForViewType selects section positions, onCreateViewHolder
 * inflates the row, and onBindViewHolder forwards the section to bindSection. bindSection sets the
 * title, description and points, shows the free-text string resource as the price, and enables the
 * action button according to isAvailable. Taps on that button go to the delegate's
 * ReferralSectionListener.
 */
package com.lansaren.android.ui.main.payment_page.referral

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.referral.ReferralSection
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_payment_method.view.*
import org.jetbrains.anko.onClick

/**
 * [AdapterDelegate] for [ReferralSection] objects.
 */
class ReferralSectionDelegate(private val context: Context,
                              private var listener: ReferralSectionDelegate.ReferralSectionListener?) :
        AdapterDelegate<ArrayList<PaymentItem>> {

    /**
     * Matches only ReferralSection entries, the precondition for the casts in onBindViewHolder.
     */
    override fun isForViewType(items: ArrayList<PaymentItem>, position: Int): Boolean =
            items[position] is ReferralSection


    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            createSectionViewHolder(parent)


    fun createSectionViewHolder(parent: ViewGroup): ReferralSectionViewHolder =
            ReferralSectionViewHolder(parent.inflate(R.layout.list_item_payment_method))


    override fun onBindViewHolder(items: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        // Passing a holder or entry this delegate did not claim makes either cast throw
        // ClassCastException.
        val viewHolder = holder as ReferralSectionViewHolder
        viewHolder.bindSection(items[position] as ReferralSection)
    }


    inner class ReferralSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindSection(referralSection: ReferralSection) {
            // Zero points displays as "X" instead of "0"; for example 3 displays as "3".
            val points: String = if (referralSection.points == 0) "X"
                                 else referralSection.points.toString()
            with(itemView) {
                payment_item_tv_title.text = referralSection.getTitle()
                payment_item_tv_description.text = referralSection.description
                payment_item_tv_points.text = points
                // The price is a fixed resource string rather than a value from the section.
                payment_item_tv_price.text = context.getString(R.string.text_free)

                // An unavailable section gets a disabled button, so its taps never reach the
                // listener.
                payment_item_btn_action.isEnabled = referralSection.isAvailable
                payment_item_btn_action.text = referralSection.getActionText(context)
                // The handler is replaced whenever the row is rebound, so it always reports the
                // section currently shown.
                payment_item_btn_action.onClick {
                    // The listener is read when the tap happens; with no listener set, the tap is
                    // ignored.
                    getListener()?.onSectionClick(referralSection)
                }
            }
        }

    }


    fun getListener(): ReferralSectionDelegate.ReferralSectionListener? = listener


    interface ReferralSectionListener {

        fun onSectionClick(section: ReferralSection)

    }

}
