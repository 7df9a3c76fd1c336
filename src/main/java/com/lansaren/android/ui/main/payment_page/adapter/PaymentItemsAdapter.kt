/*
 * Feeds a RecyclerView with a flat list of payment-page entries, each either a section header or
 * an item of one of eight kinds: daily, gift, invite, offerwall, purchase, referral, video or
 * info. Every adapter call is forwarded to an AdapterDelegatesManager that is filled at
 * construction with one delegate per kind and role. The manager gets the current list and the
 * position, so it can choose which delegate types, creates and binds each row. setSections swaps
 * the list and triggers a full rebind, and the same navigator serves as the click listener of
 * every delegate.
 */
package com.lansaren.android.ui.main.payment_page.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.ui.adapter.AdapterDelegatesManager
import com.lansaren.android.ui.main.payment_page.PaymentNavigator
import com.lansaren.android.ui.main.payment_page.adapter.daily.DailyItemDelegate
import com.lansaren.android.ui.main.payment_page.adapter.daily.DailySectionDelegate
import com.lansaren.android.ui.main.payment_page.gift.GiftItemAdapter
import com.lansaren.android.ui.main.payment_page.gift.GiftSectionAdapter
import com.lansaren.android.ui.main.payment_page.info.InfoItemAdapter
import com.lansaren.android.ui.main.payment_page.info.InfoSectionAdapter
import com.lansaren.android.ui.main.payment_page.invite.InviteItemDelegate
import com.lansaren.android.ui.main.payment_page.invite.InviteSectionDelegate
import com.lansaren.android.ui.main.payment_page.offerwall.OfferwallItemDelegate
import com.lansaren.android.ui.main.payment_page.offerwall.OfferwallSectionDelegate
import com.lansaren.android.ui.main.payment_page.purchase.PurchaseItemDelegate
import com.lansaren.android.ui.main.payment_page.purchase.PurchaseSectionDelegate
import com.lansaren.android.ui.main.payment_page.referral.ReferralItemDelegate
import com.lansaren.android.ui.main.payment_page.referral.ReferralSectionDelegate
import com.lansaren.android.ui.main.payment_page.video_item.VideoItemAdapter
import com.lansaren.android.ui.main.payment_page.video_item.VideoSectionAdapter

/**
 * navigator may be null and is passed unchanged to all sixteen delegates. Its type must therefore
 * fit each delegate's listener parameter, such as DailyItemDelegate.ItemClickListener and
 * DailySectionDelegate.SectionClickListener.
 */
class PaymentItemsAdapter(private val context: Context, navigator: PaymentNavigator?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The delegate registry works on the same ArrayList<PaymentItem> type that sections holds, so
     * the list can be handed straight through on every call.
     */
    private val delegates = AdapterDelegatesManager<java.util.ArrayList<PaymentItem>>()

    private var sections = ArrayList<PaymentItem>()

    override fun getItemCount(): Int = sections.size

    /**
     * Every delegate is registered once here, before the adapter can be attached, and each gets
     * the same context and navigator.
     */
    init {
        delegates.addDelegate(DailyItemDelegate(context, navigator))
        delegates.addDelegate(DailySectionDelegate(context, navigator))
        delegates.addDelegate(GiftItemAdapter(context, navigator))
        delegates.addDelegate(GiftSectionAdapter(context, navigator))
        delegates.addDelegate(InviteItemDelegate(context, navigator))
        delegates.addDelegate(InviteSectionDelegate(context, navigator))
        delegates.addDelegate(OfferwallItemDelegate(context, navigator))
        delegates.addDelegate(OfferwallSectionDelegate(context, navigator))
        delegates.addDelegate(PurchaseItemDelegate(context, navigator))
        delegates.addDelegate(PurchaseSectionDelegate(context, navigator))
        delegates.addDelegate(ReferralItemDelegate(context, navigator))
        delegates.addDelegate(ReferralSectionDelegate(context, navigator))
        delegates.addDelegate(VideoItemAdapter(context, navigator))
        delegates.addDelegate(VideoSectionAdapter(context, navigator))
        delegates.addDelegate(InfoItemAdapter(context, navigator))
        delegates.addDelegate(InfoSectionAdapter(context, navigator))
    }

    /**
     * Keeps the given list itself, not a copy. notifyDataSetChanged is used because no per-row
     * differences are worked out, so every visible row is rebound and its view type computed
     * again.
     */
    fun setSections(sectionsList: ArrayList<PaymentItem>) {
        this.sections = sectionsList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(sections, position, holder)
    }

    /**
     * The view type comes from whichever delegate the manager matches to sections[position], and
     * onCreateViewHolder later receives that same number.
     */
    override fun getItemViewType(position: Int): Int {
        return delegates.getItemViewType(sections, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return delegates.onCreateViewHolder(parent, viewType)
    }
}
