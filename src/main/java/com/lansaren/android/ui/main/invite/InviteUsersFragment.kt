/*
 * Shows the invite screen: a recycler list led by a share-code header, followed by the users this
 * account has invited. `onActivityCreated` creates the presenter and adapter, registers a local
 * broadcast receiver, adds the header, and then starts the load. The presenter calls back into
 * `showInvitedUsers` or `showError`. The receiver stores the broadcast user and fills the header,
 * and the header's share callback builds its message from that stored user. `onDestroy` cancels
 * the presenter's subscriptions and unregisters the receiver.
 */
package com.lansaren.android.ui.main.invite

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.decoration.DrawableDividerDecoration
import com.lansaren.android.util.showToast
import com.lansaren.android.model.user.PagerState
import com.lansaren.android.model.user.User
import com.lansaren.android.ui.main.ActivityCallbacks
import kotlinx.android.synthetic.main.fragment_invite_users.*
import org.jetbrains.anko.share

class InviteUsersFragment : Fragment(), InviteContract.View, ActivityCallbacks {

    private var presenter: InviteContract.Presenter? = null
    private val userReceiver = UserBroadcastReceiver()
    private var adapter: InviteUsersAdapter? = null
    private var user: User? = null

    companion object Factory {
        /**
         * Title and drawable go into the arguments bundle, so the `title` and `drawableRes`
         * getters still work after the system recreates the fragment.
         */
        fun newInstance(title: String, drawableRes: Int): InviteUsersFragment {
            val inviteFragment = InviteUsersFragment()
            val arguments = Bundle()
            arguments.apply {
                putString("title", title)
                putInt("drawable", drawableRes)
            }
            inviteFragment.arguments = arguments
            return inviteFragment
        }
    }

    /**
     * The order matters. `initPresenter` creates the adapter that `setupRecyclerView` attaches,
     * and the header must be inserted before `start`, so the asynchronous results are appended
     * after index 0.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPresenter()
        registerUserReceiver()
        setupRecyclerView()
        presenter?.start()
    }

    private fun registerUserReceiver() {
        // The action is `"user"`, and `UserBroadcastReceiver` reads the extra under the same key.
        val intentFilter = IntentFilter("user")
        LocalBroadcastManager.getInstance(activity).registerReceiver(userReceiver, intentFilter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_users, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's subscriptions stops a late load result from reaching this
        // destroyed fragment.
        presenter?.refresh()
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(userReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val title: String
        get() = arguments.getString("title")

    override val drawableRes: Int
        get() = arguments.getInt("drawable")

    /**
     * IO errors show the no-internet text and `EVERYTHING_ELSE` shows the generic internal-error
     * text. Any other type shows the server-supplied message.
     */
    override fun showError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorType.IO ->
                showToast(R.string.error_no_internet)
            ErrorType.EVERYTHING_ELSE ->
                showToast(R.string.error_internal_error)
            else ->
                showToast(errorObject.message)
        }
    }

    override fun showInvitedUsers(invitedUsersList: ArrayList<PagerState>) {
        adapter?.addInvitedUsers(invitedUsersList)
    }

    private fun shareInvite() {
        // Does nothing until a user broadcast has arrived. Missing name parts become empty, so
        // name "Ann" with a null surname yields "Ann ".
        user?.let {
            val name = "${it.name ?: ""} ${it.surname ?: ""}"
            // `format_text_share` receives three arguments in order: the full name, the referral
            // code and the package id.
            val message = String.format(getString(R.string.format_text_share), name, it.referralCode, "com.pubgskins.android")
            activity.share(message, getString(R.string.text_email_share_subject))
        }
    }

    private fun initPresenter() {
        presenter = InvitePresenter(this, UserRepository(activity))
        adapter = InviteUsersAdapter(activity, {
            shareInvite()
        })
    }

    private fun setupRecyclerView() {
        val invitedUsersRecyclerView = invite_rv
        invitedUsersRecyclerView.adapter = adapter
        invitedUsersRecyclerView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(activity)
        invitedUsersRecyclerView.layoutManager = layoutManager
        val rightPadding = invitedUsersRecyclerView.resources.getDimensionPixelSize(R.dimen.enter_code_list_item_padding_right)
        val leftPadding = invitedUsersRecyclerView.resources.getDimensionPixelSize(R.dimen.enter_code_list_item_padding_left)
        invitedUsersRecyclerView.addItemDecoration(DrawableDividerDecoration(activity, leftPadding, rightPadding))
        // Inserts the share-code header while the list is empty, so it becomes item 0.
        adapter?.addInviteItem()
    }

    private inner class UserBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each broadcast overwrites the stored user, setting it to null when the extra is
            // absent. The header is updated only for a non-null user.
            user = intent?.getParcelableExtra("user")
            adapter?.let {
                user?.let { loadedUser -> it.setFirstItemUser(loadedUser) }
            }
        }
    }
}
