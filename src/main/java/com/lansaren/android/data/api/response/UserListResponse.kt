/*
 * Holds invited users; 10 is only the list's initial capacity, not a limit.
 */
package com.lansaren.android.data.api.response

import com.lansaren.android.model.user.PagerState

class UserListResponse {
    val users: ArrayList<PagerState> = ArrayList(10)
}
