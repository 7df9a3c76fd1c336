// Stand-in for the Facebook SDK's app events (not served here): no events are sent from this machine.
package com.facebook.appevents

import android.app.Application

class AppEventsLogger private constructor() {
    companion object {
        @JvmStatic
        fun activateApp(application: Application) {
        }
    }
}
