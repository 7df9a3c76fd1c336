package com.lansaren.android.util

import android.app.Activity

/**
 * Called after a reward dialog closes. Its callers pass no error and nothing in the app records
 * one for it, so there is nothing for it to show: show() keeps the callers' flow and does nothing.
 */
class ErrorDialogHelper(private val activity: Activity) {

    fun show() = Unit
}
