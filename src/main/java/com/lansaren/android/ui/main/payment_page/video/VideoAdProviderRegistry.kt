/*
 * Maps ad type ordinals to provider instances built once for the given activity: UNITY gets a
 * UnityVideoAdProvider and VUNGLE gets a VungleAdPresenter. release drops the activity and the
 * whole map, after which getProvider returns null.
 */
package com.lansaren.android.ui.main.payment_page.video

import android.app.Activity
import android.util.SparseArray
import com.lansaren.android.model.payment_page.VideoItemType

class VideoAdProviderRegistry(activity: Activity?) {
    private var providers: SparseArray<VideoAdController>? = SparseArray()

    private var activity: Activity? = activity

    init {
        providers?.append(VideoItemType.UNITY.ordinal, UnityVideoAdProvider(activity))
        providers?.append(VideoItemType.VUNGLE.ordinal, VungleAdPresenter(activity))
    }

    // unregistered ad types fall back to a new Unity provider
    fun getProvider(i: Int): VideoAdController? {
        // The default argument is evaluated first, so a fallback provider is constructed on each
        // call even when the ordinal is registered.
        return providers?.get(i, UnityVideoAdProvider(activity!!))
    }

    fun release() {
        activity = null
        providers = null
    }
}
