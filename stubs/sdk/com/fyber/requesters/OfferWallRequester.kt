// Stand-in for the Fyber SDK 8.x offer wall request (not served here): answers through the RequestCallback with the
// intent that opens the offer wall for the started app and user (a web page here), or with an error when the SDK was not started.
package com.fyber.requesters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.fyber.Fyber

interface RequestCallback {
    fun onAdAvailable(intent: Intent)
    fun onRequestError(requestError: RequestError)
}

enum class RequestError { SDK_NOT_STARTED, CONNECTION_ERROR }

class OfferWallRequester private constructor(private val callback: RequestCallback) {

    fun request(context: Context) {
        Handler(Looper.getMainLooper()).post {
            val session = Fyber.started
            if (session == null) {
                callback.onRequestError(RequestError.SDK_NOT_STARTED)
            } else {
                val wall = Uri.parse("https://offer.fyber.com/mobile").buildUpon()
                        .appendQueryParameter("appid", session.appId)
                        .appendQueryParameter("uid", session.userId)
                        .build()
                callback.onAdAvailable(Intent(Intent.ACTION_VIEW, wall))
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(callback: RequestCallback) = OfferWallRequester(callback)
    }
}
