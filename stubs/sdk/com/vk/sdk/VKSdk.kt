// Stand-in for the VK Android SDK (not served here): VKSdk, VKCallback, VKAccessToken, and VKServiceActivity,
// the login page that answers a login started by VKSdk.login.
package com.vk.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vk.sdk.api.VKError
import java.util.UUID

interface VKCallback<RESULT> {
    fun onResult(res: RESULT)
    fun onError(error: VKError)
}

class VKAccessToken(@JvmField val accessToken: String, @JvmField val email: String?)

object VKSdk {
    /** The request code of the real SDK's authorization (VKServiceActivity.VKServiceType.Authorization). */
    const val VK_SDK_REQUEST_CODE = 10485

    /** Nothing to set up: the login page is local. */
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun login(activity: Activity, vararg scope: String) {
        activity.startActivityForResult(Intent(activity, VKServiceActivity::class.java)
                .putExtra(VKServiceActivity.EXTRA_SCOPE, scope), VK_SDK_REQUEST_CODE)
    }

    /** Returns false for a result that is not a VK login's; a cancelled login is an error VK_CANCELED. */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: VKCallback<VKAccessToken>): Boolean {
        if (requestCode != VK_SDK_REQUEST_CODE) return false
        val token = data?.getStringExtra(VKServiceActivity.EXTRA_TOKEN)
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onResult(VKAccessToken(token, data.getStringExtra(VKServiceActivity.EXTRA_EMAIL)))
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onError(VKError(VKError.VK_API_ERROR, data?.getStringExtra(VKServiceActivity.EXTRA_ERROR)))
        } else {
            callback.onError(VKError(VKError.VK_CANCELED, null))
        }
        return true
    }
}

/**
 * The login page. It answers at once as the user would: with `answer` SUCCESS it returns the token of the VK user
 * signed in on this device (`userToken`, the same at each login) and the account's `email` (null when the account has none, or the "email" scope was not
 * asked for); ERROR returns `errorMessage`; CANCEL backs out. A test picks these through the companion.
 */
class VKServiceActivity : Activity() {

    enum class Answer { SUCCESS, ERROR, CANCEL }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scope = intent.getStringArrayExtra(EXTRA_SCOPE).orEmpty()
        when (answer) {
            Answer.SUCCESS -> setResult(RESULT_OK, Intent()
                    .putExtra(EXTRA_TOKEN, userToken)
                    .putExtra(EXTRA_EMAIL, if ("email" in scope) email else null))
            Answer.ERROR -> setResult(RESULT_OK, Intent().putExtra(EXTRA_ERROR, errorMessage))
            Answer.CANCEL -> setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val EXTRA_SCOPE = "com.vk.sdk.scope"
        const val EXTRA_TOKEN = "com.vk.sdk.access_token"
        const val EXTRA_EMAIL = "com.vk.sdk.email"
        const val EXTRA_ERROR = "com.vk.sdk.error"

        @JvmStatic
        var answer = Answer.SUCCESS
        @JvmStatic
        var userToken = UUID.randomUUID().toString().replace("-", "")
        @JvmStatic
        var email: String? = "user@example.com"
        @JvmStatic
        var errorMessage: String? = "Authorization failed"
    }
}
