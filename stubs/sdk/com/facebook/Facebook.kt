// Stand-in for the Facebook SDK core (not served here): CallbackManager, FacebookCallback, FacebookException,
// AccessToken, and FacebookActivity, the login page that answers a login started by LoginManager.
package com.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.UUID

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

/** Hands each activity result to the handler registered for its request code. */
internal class CallbackManagerImpl : CallbackManager {
    private val handlers = HashMap<Int, (Int, Intent?) -> Boolean>()

    fun registerCallback(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Boolean) {
        handlers[requestCode] = handler
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            handlers[requestCode]?.invoke(resultCode, data) ?: false
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException?)
}

open class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val token: String, val permissions: Set<String>) {
    companion object {
        @JvmStatic
        var currentAccessToken: AccessToken? = null
    }
}

/**
 * The login page. It answers at once as the user would: with `answer` SUCCESS it grants the requested
 * permissions and returns the token of the Facebook user signed in on this device (`userToken`, the same
 * at each login), ERROR returns `errorMessage`, CANCEL backs out. A test picks these through the companion.
 */
class FacebookActivity : Activity() {

    enum class Answer { SUCCESS, ERROR, CANCEL }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (answer) {
            Answer.SUCCESS -> setResult(RESULT_OK, Intent()
                    .putExtra(EXTRA_TOKEN, userToken)
                    .putExtra(EXTRA_PERMISSIONS, intent.getStringArrayListExtra(EXTRA_PERMISSIONS)))
            Answer.ERROR -> setResult(RESULT_OK, Intent().putExtra(EXTRA_ERROR, errorMessage))
            Answer.CANCEL -> setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val EXTRA_PERMISSIONS = "com.facebook.permissions"
        const val EXTRA_TOKEN = "com.facebook.token"
        const val EXTRA_ERROR = "com.facebook.error"

        @JvmStatic
        var answer = Answer.SUCCESS
        @JvmStatic
        var userToken = "EAA" + UUID.randomUUID().toString().replace("-", "")
        @JvmStatic
        var errorMessage: String? = "Login failed"
    }
}
