/*
 * Keeps the server's record of this device's Firebase push token in step with the signed-in user.
 * register sends the current token only when an auth token is stored and the token differs from
 * the last one saved, and it saves the token locally once the server accepts it. unregister clears
 * the saved token and deletes the Firebase instance ID on a new thread, because that call blocks.
 */
package com.lansaren.android.notification

import com.google.firebase.iid.FirebaseInstanceId
import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.repository.UserRepository
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException

class PushRegistrar(private val userRepository: UserRepository) {

    private var token: String? = null

    fun register() {
        token = FirebaseInstanceId.getInstance().token
        token?.let { token ->
            val authToken = userRepository.getStoredToken()
            val registeredToken = userRepository.getFcmRegistrationId()
            // For example, with "abc" already saved and "abc" current, nothing is sent; with no
            // auth token, no request is made at all.
            if (!authToken.isNullOrEmpty() && (registeredToken == null || registeredToken != token)) {
                userRepository.registerPush(token)
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(object : DisposableCompletableObserver() {
                            override fun onComplete() {
                                // Saving only on success means a failed registration is retried on
                                // the next register call.
                                userRepository.saveFcmRegistrationId(this@PushRegistrar.token!!)
                                Timber.d("Push is registered")
                            }

                            override fun onError(e: Throwable) {
                                Timber.d("Register failed ${ErrorMapper.toErrorObject(e).message}")
                            }
                        })
            }
        }
    }

    fun unregister() {
        // Clearing the saved ID first makes the next register send the token again, even if it has
        // not changed.
        userRepository.clearFcmRegistrationId()
        Thread(UnregisterTask).start()
    }

    private object UnregisterTask : Runnable {
        override fun run() {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
