/*
 * Backs the invite list with one mixed item list whose first entry is a `UserSession` header for
 * the share code, followed by `PagerState` entries for invited users. View creation, binding and
 * view types are delegated to the two registered adapters. `addInviteItem` must run before the
 * other mutators, because they read `items[0]` and throw on an empty list.
 */
package com.lansaren.android.ui.main.invite

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.lansaren.android.model.profile.UserSession
import com.lansaren.android.model.user.PagerState
import com.lansaren.android.model.user.User
import com.lansaren.android.ui.adapter.AdapterDelegatesManager
import com.lansaren.android.ui.main.invite.adapter.InvitedUserAdapter
import com.lansaren.android.ui.main.invite.adapter.ShareCodeAdapter

class InviteUsersAdapter(context: Context, shareCode: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The share-code delegate is registered first and the invited-user delegate second; the
     * manager decides which one handles each item.
     */
    private val delegates = AdapterDelegatesManager<ArrayList<Any>>()
    private val items = ArrayList<Any>()

    init {
        delegates.addDelegate(ShareCodeAdapter(context, shareCode))
        delegates.addDelegate(InvitedUserAdapter(context))
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegates.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(items, position, holder)
    }

    override fun getItemViewType(position: Int): Int = delegates.getItemViewType(items, position)

    fun addInviteItem() {
        // The header is appended, so it lands at index 0 only when the list is still empty.
        items.add(UserSession())
        notifyItemInserted(0)
    }

    // The first item is the share-code header
    private fun setFirstItemShowLabel(showLabel: Boolean) {
        val shareItem = items[0] as? UserSession
        shareItem?.loggedIn = showLabel
    }

    fun setFirstItemUser(user: User) {
        // The safe cast skips the update when index 0 holds something other than the header, but
        // an empty list still throws.
        val shareItem = items[0] as? UserSession
        shareItem?.let {
            it.user = user
            notifyItemChanged(0)
        }
    }

    fun addInvitedUsers(invitedUsersList: ArrayList<PagerState>) {
        setFirstItemShowLabel(invitedUsersList.isNotEmpty())
        items.addAll(invitedUsersList)
        notifyDataSetChanged()
    }
}
