/*
 * Feeds the tutorial pager four pages: a WelcomeFragment at position 0, then TutorialPageFragment
 * pages built from the resource arrays and drawableIds.
 */
package com.lansaren.android.ui.tutorial

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.pubgskins.android.R

class TutorialPagerAdapter(fm: FragmentManager, private val context: Context) :
    FragmentPagerAdapter(fm) {

    private val pageCount = 4
    private val titles: Array<String> = context.resources.getStringArray(R.array.tutorial_titles)
    private val messages: Array<String> = context.resources.getStringArray(R.array.tutorial_messages)
    private val drawableIds = intArrayOf(R.drawable.ic_winner, R.drawable.ic_five_points,  R.drawable.ic_yellow_cup)

    override fun getCount(): Int = pageCount

    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            WelcomeFragment()
        } else {
            // Positions 1 to 3 read index position - 1, so position 3 uses drawableIds[2] and
            // titles[2]. Only position 3, equal to pageCount - 1, is marked last and shows the
            // continue button.
            val isLastPage = position == pageCount - 1
            TutorialPageFragment.newInstance(drawableIds[position - 1],
                isLastPage, titles[position - 1], messages[position - 1])
        }
    }
}
