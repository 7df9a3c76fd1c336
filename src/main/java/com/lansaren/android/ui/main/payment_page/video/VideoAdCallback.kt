/*
 * Outcomes a video ad reports to its host; onAdTimeout names the type that timed out.
 */
package com.lansaren.android.ui.main.payment_page.video

import com.lansaren.android.model.payment_page.VideoItemType

interface VideoAdCallback {
    fun onAdCompleted()

    fun onAdSkipped()

    fun onAdFailed()

    fun onAdTimeout(videoAdType: VideoItemType)
}
