// Stand-in for Crashlytics (not served here): the crash-reporting kit handed to Fabric.with; nothing is reported from this machine.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {
    companion object {
        // Nothing is reported from here: the exception only goes to the log.
        fun logException(throwable: Throwable) {
            android.util.Log.w("Crashlytics", throwable)
        }
    }
}
