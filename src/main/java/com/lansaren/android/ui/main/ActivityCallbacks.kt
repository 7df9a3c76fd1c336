package com.lansaren.android.ui.main

/**
 * A page of the main screen's pager: MainPagerAdapter reads the tab's title and icon from it.
 */
interface ActivityCallbacks {
    val title: String
    val drawableRes: Int
}
