// Stand-in for the Fyber SDK 8.x start call (not served here): keeps the app id, user id and token that
// OfferWallRequester puts into the offer wall it opens.
package com.fyber

import android.app.Activity

class Fyber private constructor(val appId: String) {
    var userId: String? = null
        private set
    var securityToken: String? = null
        private set

    fun withUserId(userId: String) = apply { this.userId = userId }

    fun withSecurityToken(securityToken: String) = apply { this.securityToken = securityToken }

    fun start() = apply { started = this }

    companion object {
        /** The session of the last start(). */
        var started: Fyber? = null
            private set

        @JvmStatic
        fun with(appId: String, activity: Activity) = Fyber(appId)
    }
}
