/*
 * Drives a Unity Ads rewarded video through the VideoAdController steps. load shows a
 * non-cancelable progress dialog, starts an AdTimeoutTimer and initializes Unity Ads with
 * unityAdsListener. When the listener hears that an ad is ready, or resume finds one ready, the ad
 * is shown under the adShown flag. Finish and error events cancel the timer on the UI thread and
 * turn the outcome into VideoAdCallback calls. After release, the activity and callback are null,
 * so listener events do nothing.
 */
package com.lansaren.android.ui.main.payment_page.video

import android.app.Activity
import android.os.Bundle
import com.pubgskins.android.R
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.lansaren.android.model.payment_page.VideoItemType
import com.lansaren.android.ui.dialog.ProcessProgressDialog
import logging.core.Logger

class UnityVideoAdProvider(activity: Activity?) : VideoAdController {
    var activity: Activity? = activity
        private set

    /**
     * Written from listener callbacks and from resume; it keeps a shown ad from being shown again
     * by later ready events or resume calls.
     */
    @Volatile
    private var adShown = false

    private var callback: VideoAdCallback? = null

    private var timeoutTimer: AdTimeoutTimer? = null

    private var loadingDialog: ProcessProgressDialog? = null

    private val unityAdsListener = object : IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String) {
            if (isActivityValid()) {
                // Cancelling is posted to the UI thread, where load created the timer and its
                // handler.
                activity?.runOnUiThread { timeoutTimer?.cancel() }
                if (!adShown) {
                    adShown = true
                    loadingDialog?.hide()
                    // The placementId received is not compared with "rewardedVideo", so a ready
                    // event for any placement triggers this show.
                    UnityAds.show(activity, "rewardedVideo")
                }
            }
        }

        override fun onUnityAdsStart(placementId: String) {
            if (isActivityValid()) {
                activity?.runOnUiThread { timeoutTimer?.cancel() }
            }
        }

        override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
            if (isActivityValid()) {
                activity?.runOnUiThread {
                    timeoutTimer?.cancel()
                    if (callback !=null) {
                        Logger.log("onUnityAdsFinish: " + finishState.toString())
                        // COMPLETED maps to onAdCompleted; SKIPPED and any other state map to
                        // onAdSkipped; ERROR hides the dialog and reports onAdFailed in a further
                        // UI-thread post.
                        when (finishState) {
                            UnityAds.FinishState.COMPLETED -> callback?.onAdCompleted()
                            UnityAds.FinishState.SKIPPED -> callback?.onAdSkipped()
                            UnityAds.FinishState.ERROR -> {
                                activity?.runOnUiThread {
                                    loadingDialog?.hide()
                                    callback?.onAdFailed()
                                }
                            }
                            else -> callback?.onAdSkipped()
                        }
                    }
                }
            }
        }

        override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
            if (isActivityValid()) {
                activity?.runOnUiThread {
                    timeoutTimer?.cancel()
                    Logger.log("onUnityAdsError: " + unityAdsError.toString())
                    if(callback!=null) {
                        loadingDialog?.hide()
                        callback?.onAdFailed()
                    }
                }
            }
        }
    }

    override fun start() {}

    /**
     * Covers a ready event that arrived before the activity resumed without showing the ad.
     */
    override fun resume() {
        if (UnityAds.isReady()) {
            if (!adShown) {
                adShown = true
                loadingDialog?.hide()
                UnityAds.show(activity, "rewardedVideo")
            }
        }
    }

    override fun pause() {}
    override fun stop() {}
    override fun destroy() {
        timeoutTimer?.cancel()
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * setCallback must come first, because AdTimeoutTimer captures the callback value when it is
     * constructed; a callback set later would get no timeouts.
     */
    override fun load() {
        if (isActivityValid() && activity != null) {
            loadingDialog = ProcessProgressDialog(activity!!)
            loadingDialog?.showWithCancelable(false)
            timeoutTimer = AdTimeoutTimer(callback, loadingDialog, VideoItemType.UNITY)
            timeoutTimer?.start()
            initUnityAds()
        }
    }


    /**
     * Reuses destroy, then clears the references; isActivityValid then returns false for every
     * later event.
     */
    override fun release() {
        destroy()
        activity = null
        callback = null
    }

    override fun saveState(bundle: Bundle) {}
    override fun restoreState(bundle: Bundle) {}
    override fun setCallback(adObservingCallback: VideoAdCallback) {
        callback = adObservingCallback
    }

    private fun initUnityAds() {
        if (isActivityValid()) {
            // initialize runs only while Unity Ads reports itself uninitialized, but setListener
            // runs every time so events reach this provider instance.
            if (!UnityAds.isInitialized()) {
                UnityAds.initialize(activity, activity?.getString(R.string.unity_ads_id), unityAdsListener)
            }
            UnityAds.setListener(unityAdsListener)
        }
    }

    /**
     * Reports onAdFailed when it returns false for a released provider. A finishing activity
     * receives no failure calls, so it loads no other provider.
     */
    private fun isActivityValid(): Boolean {
        if (activity == null || activity!!.isFinishing) {
            if (activity == null) callback?.onAdFailed()
            return false
        }
        return true
    }
}
