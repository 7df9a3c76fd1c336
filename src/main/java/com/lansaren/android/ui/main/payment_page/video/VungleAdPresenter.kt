/*
 * Runs Vungle video ads behind the VideoAdController interface. load shows a progress dialog,
 * starts an AdTimeoutTimer and then initializes the SDK with the app id and registers the inner
 * listener. From there, SDK events drive the flow: a playable event cancels the timer, hides the
 * dialog and plays the ad once, the ad's end reports completed or skipped, and unavailability
 * reports failure. Listener work is posted to the UI thread and dropped once the activity is
 * finishing or released. setCallback has to come before load, because the timer gets the callback
 * as it stands at that moment.
 */
package com.lansaren.android.ui.main.payment_page.video

import android.app.Activity
import android.os.Bundle
import com.pubgskins.android.R
import com.vungle.publisher.EventListener
import com.vungle.publisher.VunglePub
import timber.log.Timber
import com.lansaren.android.model.payment_page.VideoItemType
import com.lansaren.android.ui.dialog.ProcessProgressDialog

class VungleAdPresenter(activity: Activity?) : VideoAdController {

    /**
     * release sets this to null, and checkActivityAlive treats null as a released presenter.
     */
    var activity: Activity? = activity
        private set

    private var timeoutTimer: AdTimeoutTimer? = null
    private var observingCallback: VideoAdCallback? = null
    private var loadingOverlay: ProcessProgressDialog? = null
    private var vunglePub: VunglePub? = null
    /**
     * Never reset, so repeated playable events start at most one playAd per presenter.
     */
    private var adStarted = false
    private val eventListener = VungleEventListener()

    override fun load() {
        if (!checkActivityAlive()) return
        // checkActivityAlive just returned true, so activity is non-null here.
        loadingOverlay = ProcessProgressDialog(activity!!)
        loadingOverlay?.show()
        // Gets the callback as it stands now; a later setCallback does not reach the timer.
        timeoutTimer = AdTimeoutTimer(observingCallback, loadingOverlay, VideoItemType.VUNGLE)
        timeoutTimer?.start()
        initVungle()
    }

    private fun initVungle() {
        if (checkActivityAlive()) {
            vunglePub = VunglePub.getInstance()
            // A null activity passes null for both arguments; the guard above rules that out.
            vunglePub?.init(activity, activity?.getString(R.string.vungle_app_id))
            vunglePub?.setEventListeners(eventListener)
        }
    }

    override fun release() {
        destroy()
        // Comes after destroy so that destroy still runs with the old references in place.
        activity = null
        observingCallback = null
    }

    override fun setCallback(adObservingCallback: VideoAdCallback) {
        observingCallback = adObservingCallback
    }

    override fun saveState(bundle: Bundle) = Unit

    override fun restoreState(bundle: Bundle) = Unit

    override fun pause() {
        vunglePub?.onPause()
    }

    override fun stop() = Unit

    override fun start() = Unit

    override fun resume() {
        vunglePub?.onResume()
    }

    /**
     * Cancels and detaches but keeps the fields, so load can reuse this presenter.
     */
    override fun destroy() {
        if (timeoutTimer != null) {
            timeoutTimer?.cancel()
        }
        if (vunglePub != null) {
            vunglePub?.clearEventListeners()
        }
        loadingOverlay?.hide()
    }

    private inner class VungleEventListener : EventListener {

        override fun onVideoView(isCompletedView: Boolean, watchedMillis: Int, videoLengthMillis: Int) = Unit

        /**
         * An ad counts as completed if it was fully viewed or its call to action was clicked; for
         * example, a skipped view with a click still reports onAdCompleted.
         */
        override fun onAdEnd(wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {
            if (checkActivityAlive()) {
                activity?.runOnUiThread {
                    Timber.d("Vungle onAdEnd")
                    if (observingCallback != null) {
                        if (wasCallToActionClicked || wasSuccessfulView) {
                            observingCallback?.onAdCompleted()
                        } else {
                            observingCallback?.onAdSkipped()
                        }
                    }
                }
            }
        }

        override fun onAdStart() {
            Timber.d("Vungle Ad started")
            if (checkActivityAlive()) {
                activity?.runOnUiThread {
                    if (timeoutTimer != null) {
                        timeoutTimer?.cancel()
                    }
                }
            }
        }

        override fun onAdUnavailable(reason: String) {
            Timber.d("Vungle Ad was unavailable. Reason: $reason")
            if (checkActivityAlive()) {
                // Without a callback, the dialog stays up and the timer keeps running.
                if (observingCallback != null) {
                    activity?.runOnUiThread {
                        if (timeoutTimer != null) {
                            timeoutTimer?.cancel()
                        }
                        loadingOverlay?.hide()
                        observingCallback?.onAdFailed()
                    }
                }
            }
        }

        override fun onAdPlayableChanged(isAdPlayable: Boolean) {
            Timber.d("Vungle Ad onAdPlayableChanged")
            if (checkActivityAlive()) {
                activity?.runOnUiThread {
                    // The dialog is hidden only on the first playable event, just before the ad
                    // starts.
                    if (isAdPlayable && !adStarted) {
                        if (timeoutTimer != null) {
                            timeoutTimer?.cancel()
                        }
                        adStarted = true
                        loadingOverlay?.hide()
                        vunglePub?.playAd()
                    }
                }
            }
        }
    }

    /**
     * Returns whether the activity is still usable; otherwise, for a released presenter, reports a
     * failure to the callback.
     */
    private fun checkActivityAlive(): Boolean {
        // A finishing activity gets no onAdFailed, so SDK events after the ad ended load no other
        // provider.
        val result = (activity == null || activity != null && activity!!.isFinishing).not()
        // Only a released presenter reports failure; a finishing activity returns false silently.
        if (!result && activity == null) {
            observingCallback?.onAdFailed()
        }
        return result
    }
}
