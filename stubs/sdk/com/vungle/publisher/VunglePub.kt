// Stand-in for the Vungle Publisher SDK 4.x (not served here): the members the app calls. Once initialized, an ad is
// playable (unless VunglePubStandIn.adAvailable is false), and playing it ends as VunglePubStandIn.nextResult says.
package com.vungle.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper

interface EventListener {
    fun onVideoView(isCompletedView: Boolean, watchedMillis: Int, videoLengthMillis: Int)
    fun onAdEnd(wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean)
    fun onAdStart()
    fun onAdUnavailable(reason: String)
    fun onAdPlayableChanged(isAdPlayable: Boolean)
}

class VunglePub private constructor() {
    private val listeners = mutableListOf<EventListener>()
    private var initialized = false

    fun init(context: Context?, appId: String?): Boolean {
        initialized = true
        return true
    }

    /** Reports on the main thread whether an ad is cached and playable, as the SDK does. */
    fun setEventListeners(vararg eventListeners: EventListener) {
        listeners.clear()
        listeners.addAll(eventListeners)
        Handler(Looper.getMainLooper()).post { if (initialized && VunglePubStandIn.adAvailable) listeners.toList().forEach { it.onAdPlayableChanged(true) } }
    }

    fun clearEventListeners() {
        listeners.clear()
    }

    fun onPause() {}

    fun onResume() {}

    /** Plays the cached ad: reports its start and its end, or that no ad is on hand. */
    fun playAd() {
        Handler(Looper.getMainLooper()).post {
            val current = listeners.toList()
            VunglePubStandIn.played++
            if (!initialized || !VunglePubStandIn.adAvailable || VunglePubStandIn.nextResult == VunglePubStandIn.Result.FAILED) {
                current.forEach { it.onAdUnavailable("No ad available") }
                return@post
            }
            val watched = VunglePubStandIn.nextResult == VunglePubStandIn.Result.COMPLETED
            current.forEach {
                it.onAdStart()
                it.onVideoView(watched, if (watched) 30_000 else 5_000, 30_000)
                it.onAdEnd(watched, false)
            }
        }
    }

    companion object {
        private val instance = VunglePub()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** What the stand-in SDK does next; tests set it. */
object VunglePubStandIn {
    enum class Result { COMPLETED, SKIPPED, FAILED }

    var adAvailable = true
    var nextResult = Result.COMPLETED
    var played = 0
}
