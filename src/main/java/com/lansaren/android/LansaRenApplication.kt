/*
 * Sets up the SDKs once at process start and holds shared helpers, each built lazily with the
 * application as its context. MultiDex is installed in attachBaseContext, which runs before
 * onCreate, so the later code can load classes from secondary dex files.
 */
package com.lansaren.android

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.vk.sdk.VKSdk
import com.lansaren.android.data.api.ApiHelper
import com.lansaren.android.data.database.LocalUserRepository
import com.lansaren.android.data.preferences.AppPreferences
import com.lansaren.android.notification.NotificationHelper
import io.fabric.sdk.android.Fabric

class LansaRenApplication : MultiDexApplication() {

    /**
     * Lazy, so the helper is built on first read, not during onCreate.
     */
    val api by lazy { ApiHelper(this) }

    val preferences by lazy { AppPreferences(this) }

    val notificationHelper by lazy { NotificationHelper(this) }

    val localUserRepository by lazy { LocalUserRepository(this) }

    override fun onCreate() {
        super.onCreate()
        // These SDKs are set up on the main thread before any activity is created.
        AppEventsLogger.activateApp(this)
        VKSdk.initialize(this)
        Fabric.with(this, Crashlytics())
        Fresco.initialize(this)
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        MultiDex.install(this)
    }
}
