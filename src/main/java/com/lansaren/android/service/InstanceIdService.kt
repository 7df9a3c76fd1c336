/*
 * Handles a refreshed Firebase instance ID token by logging it and then registering for push
 * through a PushRegistrar built on a UserRepository for the app context.
 */
package com.lansaren.android.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.notification.PushRegistrar
import timber.log.Timber

class InstanceIdService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        Timber.d("Refreshed token: " + FirebaseInstanceId.getInstance().token)

        PushRegistrar(UserRepository(applicationContext)).register()
    }

}
