/*
 * Error consumer for ContainingsAdapter's click subscription; it logs the throwable's message
 * through Timber at debug level.
 */
package com.lansaren.android.ui.case_details.adapter

import io.reactivex.functions.Consumer
import timber.log.Timber

object ContainingsErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Timber.d("onError ${t.localizedMessage}")
    }

}
