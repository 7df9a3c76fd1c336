package com.lansaren.android.notification

import b.a.a_2
import com.google.firebase.iid.FirebaseInstanceId
import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.repository.UserRepository
import io.reactivex.f.c
import java.io.IOException

class PushRegistrar(private val userRepository: UserRepository) {

    private var token: String? = null

    fun register() {
        token = com.google.firebase.iid.FirebaseInstanceId.getInstance().d()
        token?.let { token ->
            val authToken = userRepository.getStoredToken()
            val userId = userRepository.getStoredUserId()
            // Binding runs only when an auth token is stored. Without one, nothing is sent.
            if (!authToken.isNullOrEmpty() && (userId == null || userId != token)) {
                userRepository.bindChannel(token)
                        .b(io.reactivex.h.a_2.b())
                        .c(object : c() {
                            // The channel id is saved only after the server call completes. On
                            // error, nothing is stored.
                            override fun onComplete() {
                                userRepository.saveChannelId(this@PushRegistrar.token!!)
                                a_2.b("Push is registered")
                            }

                            override fun onError(e: Throwable) {
                                a_2.b("Register failed ${ErrorMapper.map(e).message}")
                            }
                        })
            }
        }
    }

    fun unregister() {
        // Preferences are cleared on the calling thread. deleteInstanceId blocks on network I/O,
        // so it runs on its own thread, and an IOException is only printed.
        userRepository.clearPreferences()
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
