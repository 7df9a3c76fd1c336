/*
 * Renders the referral share row for list positions that hold a UserSession (imported as
 * ShareCodeModel), as one delegate within a shared ArrayList<Any>. onCreateViewHolder inflates
 * list_item_share_referral into a ShareCodeHolder, and onBindViewHolder casts holder and item and
 * calls bind. Binding wires the tap to the shareCode callback supplied at construction, shows the
 * codes label only for a logged-in session, and writes the user's referral code.
 */
package com.lansaren.android.ui.main.invite.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.pubgskins.android.R
import com.lansaren.android.model.profile.UserSession as ShareCodeModel
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.ViewUtils
import org.jetbrains.anko.onClick

class ShareCodeAdapter(private val context: Context, val shareCode: () -> Unit) : AdapterDelegate<ArrayList<Any>> {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    return createViewHolder(parent)
  }

  override fun isForViewType(items: ArrayList<Any>, position: Int): Boolean {
    return items[position] is ShareCodeModel
  }

  // SubClass
  inner class ShareCodeHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(shareCodeModel: ShareCodeModel) {
      // The click listener is set again on every bind; each tap simply calls the shareCode lambda
      // with no row data.
      itemView.findViewById<RelativeLayout>(R.id.invite_rl_referral).onClick { shareCode() }

      // GONE rather than INVISIBLE, so the label takes no space when the session is not logged in.
      itemView.findViewById<TypefaceTextView>(R.id.invite_tv_user_codes_label).visibility = if (shareCodeModel.loggedIn) View.VISIBLE else View.GONE
      // When user is null this block is skipped and the code text is not written; a null
      // referralCode is shown as an empty string.
      shareCodeModel.user?.let {
        itemView.findViewById<TypefaceTextView>(R.id.invite_users_tv_referral_code).text = it.referralCode ?: ""
      }
    }
  }
  // SubClass

  // Functions
  fun createViewHolder(parent: ViewGroup): ShareCodeHolder {
    return ShareCodeHolder(ViewUtils.inflate(parent, R.layout.list_item_share_referral, false))
  }

  override fun onBindViewHolder(items: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
    // Casts assume the pairing made by isForViewType; a mismatched holder or item throws
    // ClassCastException.
    val shareCodeHolder = holder as ShareCodeHolder
    val shareCodeModel = items[position] as ShareCodeModel
    shareCodeHolder.bind(shareCodeModel)
  }
  // Functions

}
