/*
 * Reports a video ad as timed out if it has not started within 15 seconds. The no-argument Handler
 * binds to the creating thread's looper, so the timer must be created on such a thread. cancel
 * drops the handler, so a cancelled timer can never be started again.
 */
package com.lansaren.android.ui.main.payment_page.video

import android.os.Handler
import com.lansaren.android.model.payment_page.VideoItemType
import com.lansaren.android.ui.dialog.ProcessProgressDialog

internal class AdTimeoutTimer(private val callback: VideoAdCallback?, private val loadingDialog: ProcessProgressDialog?, private val adType: VideoItemType) {
    private var handler: Handler? = Handler()

    private val timeoutTask: Runnable = object : Runnable {
        override fun run() {
            // Cancelling first hides the loading dialog before the host reacts to the timeout.
            cancel()
            callback?.onAdTimeout(adType)
        }
    }

    fun start() {
        handler?.postDelayed(timeoutTask, 15_000) // report a timeout if the ad has not started within 15 seconds
    }

    fun cancel() {
        loadingDialog?.hide()
        handler?.removeCallbacks(timeoutTask)
        handler = null
    }
}
