/*
 * Completion handler for ContainingsAdapter's click subscription; it does nothing.
 */
package com.lansaren.android.ui.case_details.adapter

import io.reactivex.functions.Action

object ContainingsNoopAction: Action {
    override fun run() {

    }

}
