// Stand-in for the OfferToro SDK offer wall (not served here): opens the offer wall of the configured app and user,
// a web page here.
package com.offertoro.sdk.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.offertoro.sdk.OTOfferWallSettings

class OffersInit private constructor() {

    fun create(activity: Activity) {}

    fun showOfferWall(activity: Activity) {
        val settings = OTOfferWallSettings.getInstance()
        val wall = Uri.parse("https://www.offertoro.com/ifr/show").buildUpon()
                .appendPath(settings.appId)
                .appendPath(settings.userId)
                .build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, wall))
    }

    companion object {
        private val instance = OffersInit()

        @JvmStatic
        fun getInstance() = instance
    }
}
