/*
 * Routes every click on the payment page's items and sections to its destination, acting as the
 * one listener object handed to all the item and section delegates. Info and offerwall sections
 * open PaymentPageActivity, info items open WebViewActivity, purchase items go to the optional
 * BillingManager, and offerwall items go to an OfferwallLauncher built once per navigator.
 * Referral clicks switch MainActivity's pager to the invite tab. Video clicks start AdsActivity
 * for a result under requestCode, and section clicks pick a random type while remembering the last
 * one in lastAdType so that the same type is not picked twice in a row.
 */
package com.lansaren.android.ui.main.payment_page

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import com.pubgskins.android.R
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.payment_page.VideoItemType
import com.lansaren.android.model.payment_page.daily.DailyItem
import com.lansaren.android.model.payment_page.daily.DailySection
import com.lansaren.android.model.payment_page.gift.GiftItem
import com.lansaren.android.model.payment_page.gift.GiftSection
import com.lansaren.android.model.payment_page.info.InfoItem
import com.lansaren.android.model.payment_page.info.InfoSection
import com.lansaren.android.model.payment_page.invite_users.InviteItem
import com.lansaren.android.model.payment_page.invite_users.InviteSection
import com.lansaren.android.model.payment_page.offerwall.OfferwallItem
import com.lansaren.android.model.payment_page.offerwall.OfferwallSection
import com.lansaren.android.model.payment_page.purchase.PurchaseItem
import com.lansaren.android.model.payment_page.purchase.PurchaseSection
import com.lansaren.android.model.payment_page.referral.ReferralItem
import com.lansaren.android.model.payment_page.referral.ReferralSection
import com.lansaren.android.model.payment_page.video.VideoItem
import com.lansaren.android.model.payment_page.video.VideoSection
import com.lansaren.android.ui.main.MainActivity
import com.lansaren.android.ui.main.MainSection
import com.lansaren.android.ui.main.payment_page.activity.PaymentPageActivity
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
import com.lansaren.android.ui.main.payment_page.offerwalls.OfferwallLauncher
import com.lansaren.android.ui.main.payment_page.purchase.PurchaseItemDelegate
import com.lansaren.android.ui.main.payment_page.purchase.PurchaseSectionDelegate
import com.lansaren.android.ui.main.payment_page.referral.ReferralItemDelegate
import com.lansaren.android.ui.main.payment_page.referral.ReferralSectionDelegate
import com.lansaren.android.ui.main.payment_page.video.AdsActivity
import com.lansaren.android.ui.main.payment_page.video_item.VideoItemAdapter
import com.lansaren.android.ui.main.payment_page.video_item.VideoSectionAdapter
import com.lansaren.android.ui.main.profile.web_view.WebViewActivity
import com.lansaren.android.util.BillingManager
import org.jetbrains.anko.startActivity
import java.util.Random

/**
 * billingManager and fragment are optional; without billingManager purchase clicks do nothing, and
 * without fragment ad results return to the activity.
 */
class PaymentNavigator(
  private val activity: FragmentActivity,
  repository: UserRepository,
  private val billingManager: BillingManager? = null,
  private val fragment: Fragment? = null
) :
  DailyItemDelegate.ItemClickListener,
  DailySectionDelegate.SectionClickListener,
  GiftItemAdapter.GiftItemListener,
  GiftSectionAdapter.GiftSectionListener,
  InfoItemAdapter.InfoItemListener,
  InfoSectionAdapter.InfoSectionListener,
  InviteItemDelegate.OnInviteItemClickListener,
  InviteSectionDelegate.OnInviteSectionClickListener,
  OfferwallItemDelegate.OnOfferwallItemClickListener,
  OfferwallSectionDelegate.OnOfferwallSectionClickListener,
  PurchaseItemDelegate.PurchaseItemListener,
  PurchaseSectionDelegate.PurchaseSectionListener,
  ReferralItemDelegate.ReferralItemListener,
  ReferralSectionDelegate.ReferralSectionListener,
  VideoItemAdapter.VideoItemListener,
  VideoSectionAdapter.VideoSectionListener {

  private val offerwallLauncher = OfferwallLauncher(activity, repository)

  override fun onItemClick(item: InfoItem) {
    activity.startActivity<WebViewActivity>(
      "title" to item.getTitle(),
      "url" to item.url,
      "isExternalLink" to item.url.contains("http")
    )
  }

  /**
   * The whole section object is passed as the "section" extra.
   */
  override fun onSectionClick(section: InfoSection) {
    activity.startActivity<PaymentPageActivity>("section" to section)
  }

  override fun onItemClick(item: VideoItem) {
    // A single item launches exactly its own type, with a one-element list as the available types.
    launchAdsActivity(item.getVideoType(), arrayListOf(item.getVideoType()))
  }

  override fun onSectionClick(section: VideoSection) {
    // A fresh Random is created on each click, while lastAdType persists across clicks.
    pickRandomAd(Random(), section.getVideoTypes())
  }

  /**
   * Invite, gift, purchase-section and daily clicks have no action here.
   */
  override fun onItemClick(item: InviteItem) {}
  override fun onSectionClick(section: InviteSection) {}
  override fun onItemClick(item: GiftItem) {}
  override fun onSectionClick(section: GiftSection) {}
  /**
   * Expression body: returns purchase's result, or null without calling anything when
   * billingManager is absent.
   */
  override fun onItemClick(item: PurchaseItem) = billingManager?.purchase(item.productId)

  override fun onSectionClick(section: PurchaseSection) {}

  override fun onItemClick(item: ReferralItem) {
    // Item and section clicks for referrals lead to the same tab switch.
    showReferralTab()
  }

  override fun onSectionClick(section: ReferralSection) {
    showReferralTab()
  }

  override fun onItemClick(item: DailyItem) {}
  override fun onSectionClick(section: DailySection) {}

  override fun onItemClick(item: OfferwallItem) {
    offerwallLauncher.open(item)
  }

  override fun onSectionClick(section: OfferwallSection) {
    activity.startActivity<PaymentPageActivity>("section" to section)
  }

  /**
   * Does nothing unless the host is a MainActivity; the page index is the enum ordinal, so pager
   * order must match MainSection declaration order.
   */
  private fun showReferralTab() {
    (activity as? MainActivity)?.let {
      (it.findViewById<View>(R.id.main_view_pager) as ViewPager).currentItem = MainSection.INVITE_USERS.ordinal
    }
  }

  /**
   * Updated only when a choice is drawn from several types; a single-type list leaves it
   * unchanged.
   */
  private var lastAdType: VideoItemType? = null

  /**
   * Example: types [A, B] with lastAdType A: a draw of 0 gives A, which matches and draws again; a
   * draw of 1 gives B, which is stored and launched. Expects at least one type; types[0] on an
   * empty list throws IndexOutOfBoundsException.
   */
  private fun pickRandomAd(random: Random, types: ArrayList<VideoItemType>) {
    val adType: VideoItemType =
      if (types.size > 1) {
        val nextRandomType = random.nextInt(types.size)
        val adType = types[nextRandomType]

        if (adType == lastAdType) {
          // The return stops this outer call after the recursive call has already launched, so
          // only one activity starts.
          pickRandomAd(random, types)
          return
        }

        lastAdType = adType
        adType
      } else {
        types[0]
      }

    launchAdsActivity(adType, types)
  }

  private fun launchAdsActivity(adType: VideoItemType, adTypes: ArrayList<VideoItemType>) {
    Intent(activity, AdsActivity::class.java).also {
      // Both the chosen type and the full list travel to AdsActivity.
      it.putExtra("adType", adType)
      it.putExtra("adTypes", adTypes)
    }.also { intent ->
      fragment
        ?.startActivityForResult(intent, PaymentNavigator.requestCode)
        ?: activity.startActivityForResult(intent, PaymentNavigator.requestCode)
    }
  }

  companion object {

    /**
     * The one request code used by both launch paths; result handlers compare against this value.
     */
    val requestCode = 701
  }

}
