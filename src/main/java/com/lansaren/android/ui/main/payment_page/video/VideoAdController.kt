/*
 * Steps a video ad provider follows; AdsActivity sets the callback, calls load, then forwards its
 * lifecycle calls.
 */
package com.lansaren.android.ui.main.payment_page.video

import android.os.Bundle

interface VideoAdController {

    fun load()

    fun start()

    fun stop()

    fun resume()

    fun pause()

    fun destroy()

    fun release()

    fun setCallback(adObservingCallback: VideoAdCallback)

    fun saveState(bundle: Bundle)

    fun restoreState(bundle: Bundle)
}
