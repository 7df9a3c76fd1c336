// Stand-in for the Unity Ads 2.x SDK (not served here): the members the app calls. An ad is ready once the SDK is
// initialized (unless UnityAdsStandIn.adAvailable is false), and showing it ends with UnityAdsStandIn.nextFinishState.
package com.unity3d.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

interface IUnityAdsListener {
    fun onUnityAdsReady(placementId: String)
    fun onUnityAdsStart(placementId: String)
    fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState)
    fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String)
}

object UnityAds {
    enum class FinishState { ERROR, SKIPPED, COMPLETED }

    enum class UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    private const val PLACEMENT = "rewardedVideo"
    private var initialized = false
    private var listener: IUnityAdsListener? = null

    @JvmStatic
    fun initialize(activity: Activity?, gameId: String?, listener: IUnityAdsListener) {
        initialized = true
        setListener(listener)
    }

    @JvmStatic
    fun isInitialized() = initialized

    /** Tells the listener on the main thread, as the SDK does, that the placement is ready when an ad is on hand. */
    @JvmStatic
    fun setListener(listener: IUnityAdsListener) {
        this.listener = listener
        Handler(Looper.getMainLooper()).post { if (isReady()) listener.onUnityAdsReady(PLACEMENT) }
    }

    @JvmStatic
    fun isReady() = initialized && UnityAdsStandIn.adAvailable

    /** Plays the ad: reports its start, then its end as UnityAdsStandIn.nextFinishState says. */
    @JvmStatic
    fun show(activity: Activity?, placementId: String) {
        Handler(Looper.getMainLooper()).post {
            val listener = listener ?: return@post
            if (!isReady()) return@post listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement $placementId is not ready")
            UnityAdsStandIn.shown++
            listener.onUnityAdsStart(placementId)
            listener.onUnityAdsFinish(placementId, UnityAdsStandIn.nextFinishState)
        }
    }
}

/** What the stand-in SDK does next; tests set it. */
object UnityAdsStandIn {
    var adAvailable = true
    var nextFinishState = UnityAds.FinishState.COMPLETED
    var shown = 0
}
