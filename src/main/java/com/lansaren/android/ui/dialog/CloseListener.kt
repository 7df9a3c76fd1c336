/*
 * Notified when a dialog closes; AdWatchedDialog calls it on each dismissal.
 */
package com.lansaren.android.ui.dialog

interface CloseListener {
    fun onCloseClick()
}
