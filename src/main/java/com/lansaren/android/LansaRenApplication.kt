package com.lansaren.android

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.facebook.a.g
import com.facebook.drawee.backends.pipeline.Fresco
import com.vk.sdk.f
import com.lansaren.android.data.api.ApiHelper
import com.lansaren.android.data.database.DbHelper
import com.lansaren.android.data.sp.SharedPreferencesManager
import com.lansaren.android.notification.NotificationHelper
import io.fabric.sdk.android.Fabric

class LansaRenApplication : MultiDexApplication() {

    /**
     * Each helper is built on first access, not in onCreate.
     */
    val apiHelper by lazy { ApiHelper(this) }

    val spManager by lazy { SharedPreferencesManager(this) }

    val notificationHelper by lazy { NotificationHelper(this) }

    val dbHelper by lazy { DbHelper(this) }

    override fun onCreate() {
        super.onCreate()
        g.a(this)
        f.a(this)
        Fabric.with(this, Crashlytics())
        // Must run before any SimpleDraweeView is inflated.
        Fresco.initialize(this)
    }

    /**
     * MultiDex must be installed here, before onCreate, so classes from secondary dex files can
     * load.
     */
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        MultiDex.install(this)
    }
}
