/*
 * Renders list positions that hold an InvitedUser (an import alias of PagerState) as rows of the
 * list_item_invited_user layout, as one delegate among several that share a single ArrayList<Any>.
 * isForViewType claims a position by its runtime type, onCreateViewHolder inflates the row into an
 * InvitedUserHolder, and onBindViewHolder casts both holder and item before handing them to bind,
 * which fills avatar, level, points and name.
 */
package com.lansaren.android.ui.main.invite.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.pubgskins.android.R
import com.lansaren.android.model.user.PagerState as InvitedUser
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.ViewUtils

class InvitedUserAdapter(val context: Context) : AdapterDelegate<ArrayList<Any>> {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    return createViewHolder(parent)
  }

  override fun isForViewType(items: ArrayList<Any>, position: Int): Boolean {
    // Positions whose element is any other type are left to the other delegates that share the
    // list.
    return items[position] is InvitedUser
  }

  // SubClass
  inner class InvitedUserHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(invitedUser: InvitedUser) {
      // The avatar URL is the fixed prefix joined directly to avatarPath, so the path must not
      // begin with a slash or the result gets a double slash.
      ViewUtils.loadImage(itemView.findViewById<SimpleDraweeView>(R.id.item_invited_iv_avatar), "https://app.example/"+invitedUser.avatarPath)
      itemView.findViewById<TypefaceTextView>(R.id.item_invited_tv_level).text = invitedUser.level.toString()
      // Points go through the format_plus_points string resource, so their wording and sign come
      // from resources, not code.
      itemView.findViewById<TypefaceTextView>(R.id.item_invited_tv_points).text = context.getString(R.string.format_plus_points, invitedUser.points)
      itemView.findViewById<TypefaceTextView>(R.id.item_invited_tv_name).text = invitedUser.name
    }
  }
  // SubClass

  // Functions
  fun createViewHolder(parent: ViewGroup): InvitedUserHolder {
    return InvitedUserHolder(ViewUtils.inflate(parent, R.layout.list_item_invited_user, false))
  }

  override fun onBindViewHolder(items: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
    // Both casts depend on this delegate receiving only holders it created and positions it
    // accepted in isForViewType; any other pairing throws ClassCastException.
    val invitedHolder = holder as InvitedUserHolder
    val invitedUser = items[position] as InvitedUser
    invitedHolder.bind(invitedUser)
  }
  // Functions

}
