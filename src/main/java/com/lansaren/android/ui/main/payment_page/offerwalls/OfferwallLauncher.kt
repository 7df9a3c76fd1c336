/*
 * Opens one of three offerwall integrations for the current user. open reads the user id from the
 * repository, turns it into text and dispatches on the item's type. OfferToro is configured
 * through its settings object and then shown, the web offerwall starts AdGateMediaWebActivity with
 * the id and a title, and Fyber is started with its app id and security token before an offer wall
 * is requested. Any other type is only logged.
 */
package com.lansaren.android.ui.main.payment_page.offerwalls

import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.fyber.Fyber
import com.fyber.requesters.OfferWallRequester
import com.fyber.requesters.RequestCallback
import com.fyber.requesters.RequestError
import com.offertoro.sdk.OTOfferWallSettings
import com.offertoro.sdk.sdk.OffersInit
import com.pubgskins.android.R
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.payment_page.OfferwallType
import com.lansaren.android.model.payment_page.offerwall.OfferwallItem
import com.lansaren.android.util.ViewUtils
import logging.core.Logger
import org.jetbrains.anko.startActivity

class OfferwallLauncher(val activity: FragmentActivity, private val repository: UserRepository) {

    fun open(offerwallItem: OfferwallItem) {
        // The id is converted with toString once, so every launcher below receives the same string
        // form.
        val userId = repository.getUserId().toString()
        when (offerwallItem.type) {
            OfferwallType.OFFERTORO -> launchOfferToro(userId)
            OfferwallType.ADGATEMEDIA -> launchAdGateMedia(userId)
            OfferwallType.FYBER -> launchFyber(userId)
            else -> Logger.log("No such offerWall!")
        }
    }

    private fun launchOfferToro(userId: String) {
        initOfferToro(userId)
        OffersInit.getInstance().create(activity)
        OffersInit.getInstance().showOfferWall(activity)
    }

    /**
     * The ids and user id reach configInit only while the settings object reports itself
     * uninitialized.
     */
    private fun initOfferToro(userId: String) {
        if (!OTOfferWallSettings.getInstance().isInitialized()) {
            val offertoroId = activity.getString(R.string.offertoro_app_id)
            val offertoroKey = activity.getString(R.string.offertoro_app_secret)
            OTOfferWallSettings.getInstance().configInit(offertoroId, offertoroKey, userId)
        }
    }

    private fun launchAdGateMedia(userId: String) {
        val title = activity.getString(R.string.text_points)
        // Anko's startActivity puts both pairs into the intent as extras, under the same keys that
        // AdGateMediaWebActivity reads in onCreate.
        activity.startActivity<AdGateMediaWebActivity>("userId" to userId, "title" to title)
    }

    /**
     * Used for the Fyber offer wall request: an available ad arrives as a ready intent that is
     * started directly, and a request error shows a toast.
     */
    private val callback = object : RequestCallback {
        override fun onAdAvailable(intent: Intent) {
            activity.startActivity(intent)
        }

        override fun onRequestError(fyberError: RequestError) {
            ViewUtils.showToast(activity, R.string.error_fyber)
        }
    }

    private fun launchFyber(userId: String) {
        // Without a network the user sees a toast, and Fyber is neither started nor asked for an
        // offer wall.
        if (!ViewUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, R.string.error_no_internet)
        } else {
            Fyber.with(activity.getString(R.string.fyber_app_id), activity)
                    .withUserId(userId)
                    .withSecurityToken(activity.getString(R.string.fyber_security_token))
                    .start()

            // Connectivity is checked again after Fyber starts. If it was lost in between, the
            // Fyber error toast is shown instead of making the request.
            if (ViewUtils.isNetworkAvailable(activity)) {
                OfferWallRequester.create(callback)
                        .request(activity)
            } else
                ViewUtils.showToast(activity, R.string.error_fyber)
        }
    }

}
