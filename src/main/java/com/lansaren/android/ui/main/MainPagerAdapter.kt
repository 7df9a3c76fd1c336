/*
 * Supplies the five main sections to a ViewPager. The fragments are created once in the
 * constructor and stored in a SparseArray keyed by MainSection ordinal, so a page position equals
 * its section ordinal. Titles and tab icons are read back from each fragment through
 * ActivityCallbacks.
 */
package com.lansaren.android.ui.main

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import com.pubgskins.android.R
import com.lansaren.android.ui.main.cases.CasesFragment
import com.lansaren.android.ui.main.history.HistoryFragment
import com.lansaren.android.ui.main.invite.InviteUsersFragment
import com.lansaren.android.ui.main.payment_page.PaymentPageFragment
import com.lansaren.android.ui.main.profile.ProfileFragment

class MainPagerAdapter(private val context: Context, fragmentManager: FragmentManager)
    : FragmentPagerAdapter(fragmentManager) {

    /**
     * Entries are appended in increasing key order 0 to 4, so size() is 5 and position n holds the
     * section whose ordinal is n.
     */
    private val fragments = SparseArray<Fragment>()

    init {
        fragments.append(MainSection.CASES.ordinal,
                CasesFragment.newInstance(context.getString(R.string.text_cases), R.drawable.selector_ic_case))
        fragments.append(MainSection.HISTORY.ordinal,
                HistoryFragment.newInstance(context.getString(R.string.text_history), R.drawable.selector_ic_history))
        fragments.append(MainSection.PAYMENT_PAGE.ordinal,
                PaymentPageFragment.newInstance(context.getString(R.string.text_points), R.drawable.ic_payment_page))
        fragments.append(MainSection.INVITE_USERS.ordinal,
                InviteUsersFragment.newInstance(context.getString(R.string.text_invite_users), R.drawable.selector_ic_invite))
        fragments.append(MainSection.PROFILE.ordinal,
                ProfileFragment.newInstance(context.getString(R.string.text_profile), R.drawable.selector_ic_profile))
    }

    /**
     * setupWithViewPager labels each tab with this title before MainActivity gives the tab its
     * custom view.
     */
    override fun getPageTitle(position: Int): CharSequence? = getTabTitle(position)

    /**
     * Positions must lie in 0 until getCount().
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size()

    /**
     * Every page fragment must implement ActivityCallbacks, or this cast and the one in
     * createTabView throw ClassCastException.
     */
    fun getTabTitle(position: Int) = (fragments[position] as ActivityCallbacks).title

    /**
     * Inflates tab_layout, whose root must be an ImageView, and sets the fragment's icon on it;
     * MainActivity calls this once for each tab.
     */
    fun createTabView(position: Int): View {
        val tab = View.inflate(context, R.layout.tab_layout, null) as ImageView
        val iconId = (fragments[position] as ActivityCallbacks).drawableRes
        val drawable = ContextCompat.getDrawable(context, iconId)
        tab.setImageDrawable(drawable)
        return tab
    }
}
