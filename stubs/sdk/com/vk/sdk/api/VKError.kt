// Stand-in for the VK Android SDK's error (not served here): the error code and message a VKCallback receives.
package com.vk.sdk.api

class VKError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?) {
    companion object {
        const val VK_API_ERROR = -101
        const val VK_CANCELED = -102
    }
}
