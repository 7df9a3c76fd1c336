/*
 * Holds the user codes list, which starts empty until items are added.
 */
package com.lansaren.android.data.api.response

import com.lansaren.android.model.profile.ProfileSettings

class ItemListResponse {
    val items: ArrayList<ProfileSettings> = arrayListOf()
}
