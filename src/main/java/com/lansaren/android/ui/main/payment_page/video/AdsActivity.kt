/*
 * Plays a rewarded video ad and falls back to other ad types on failure or timeout. onCreate reads
 * the requested type and the allowed types from the intent, gets the matching controller from
 * VideoAdProviderRegistry, attaches callback and loads it; each lifecycle method is forwarded to
 * that controller. Completion finishes with RESULT_OK. A failure or timeout removes a type and
 * loads another, chosen at random, until the list is empty.
 */
package com.lansaren.android.ui.main.payment_page.video

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.lansaren.android.model.payment_page.VideoItemType
import logging.core.Logger
import java.util.Random

class AdsActivity : AppCompatActivity() {
    private var controller: VideoAdController? = null
    private var providerRegistry: VideoAdProviderRegistry? = null
    private var currentAdType: VideoItemType? = null
    private var adTypes = ArrayList<VideoItemType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup runs on every creation: after recreation the ad is loaded again from the intent,
        // since the old instance released its controller.
        // Both extras are required, because a missing one fails the non-null cast.
        currentAdType = intent.getSerializableExtra("adType") as VideoItemType
        adTypes = (intent.getSerializableExtra("adTypes") as ArrayList<VideoItemType>)
        providerRegistry = VideoAdProviderRegistry(this)
        // The non-null cast above means the UNKNOWN fallback is not reached here.
        controller = providerRegistry?.getProvider(currentAdType?.ordinal ?: VideoItemType.UNKNOWN.ordinal)
        controller?.setCallback(callback)
        controller?.load()
    }

    override fun onStart() {
        super.onStart()
        controller?.start()
    }

    override fun onStop() {
        super.onStop()
        controller?.stop()
    }

    override fun onResume() {
        super.onResume()
        controller?.resume()
    }

    override fun onPause() {
        super.onPause()
        controller?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // For UnityVideoAdProvider, destroy cancels the timer and dismisses the dialog, and
        // release also clears its activity and callback; the registry then drops every provider.
        controller?.destroy()
        controller?.release()
        providerRegistry?.release()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // outState is nullable in this override, so saving is forwarded only when both a
        // controller and a bundle exist.
        if (controller != null && outState != null) {
            controller?.saveState(outState)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (controller != null) {
            controller?.restoreState(savedInstanceState)
        }
    }

    private val callback: VideoAdCallback = object : VideoAdCallback {
        override fun onAdCompleted() {
            setResult(Activity.RESULT_OK)
            finish()
        }

        // No setResult here, so the caller receives the platform default, RESULT_CANCELED.
        override fun onAdSkipped() {
            finish()
        }

        // A failed type is removed so it cannot be drawn again: its provider is released by then.
        override fun onAdFailed() {
            adTypes.remove(currentAdType)
            if (adTypes.isEmpty()) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else {
                loadNextAd()
            }
        }

        // The type to remove comes from the timer, not from currentAdType. Example: with [UNITY,
        // VUNGLE], a UNITY timeout leaves [VUNGLE] and loadNextAd runs; a second timeout empties
        // the list and the activity finishes with RESULT_CANCELED.
        override fun onAdTimeout(videoAdType: VideoItemType) {
            if (adTypes.isNotEmpty()) {
                adTypes.remove(videoAdType)
            }
            if (adTypes.isEmpty()) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else {
                loadNextAd()
            }
        }
    }

    /**
     * Draws a random entry and maps it to the enum constant with the same name, ignoring case. A
     * draw equal to currentAdType is removed and the draw repeats on the shorter list, so the
     * result is either a different type or null once the list is empty. Any exception is logged
     * together with the list and yields null.
     */
    private fun pickRandomAdType(random: Random): VideoItemType? {
        try {
            return if (adTypes.isNotEmpty()) {
                val selectedAdType = adTypes.get(random.nextInt(adTypes.size))
                val candidate = VideoItemType.values().firstOrNull { it.name.equals(selectedAdType.name, ignoreCase = true) }
                if (candidate == currentAdType) {
                    adTypes.remove(candidate)
                    pickRandomAdType(random)
                } else {
                    candidate
                }
            } else {
                null
            }
        } catch (exception: Exception) {
            Logger.log("CompareTypeErr", "Error with AdType: $adTypes")
            return null
        }
    }

    private fun loadNextAd() {
        // The pick happens before currentAdType is overwritten, so the draw is compared with the
        // type that just failed or timed out.
        currentAdType = pickRandomAdType(Random())
        controller?.release()
        controller = null

        // With no type left the activity finishes without calling setResult.
        if (currentAdType == null) {
            finish()
        } else {
            // The new controller gets the same callback object before load, so its outcomes return
            // to this activity.
            controller = providerRegistry?.getProvider(currentAdType!!.ordinal)
            controller?.setCallback(callback)
            controller?.load()
        }
    }
}
