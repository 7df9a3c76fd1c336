// Stand-in for Fresco's entry point (the served Fresco cannot initialize under Robolectric; see SimpleDraweeView).
package com.facebook.drawee.backends.pipeline

import android.content.Context

object Fresco {
    var isInitialized = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        isInitialized = true
    }
}
