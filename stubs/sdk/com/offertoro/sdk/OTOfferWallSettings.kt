// Stand-in for the OfferToro SDK settings (not served here): keeps the app id, secret key and user id that
// OffersInit puts into the offer wall it opens.
package com.offertoro.sdk

class OTOfferWallSettings private constructor() {
    var appId: String? = null
        private set
    var secretKey: String? = null
        private set
    var userId: String? = null
        private set

    fun isInitialized() = appId != null

    fun configInit(appId: String, secretKey: String, userId: String) {
        this.appId = appId
        this.secretKey = secretKey
        this.userId = userId
    }

    companion object {
        private val instance = OTOfferWallSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}
