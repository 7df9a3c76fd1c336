/*
 * A progress dialog with a transparent window background and its own layout. It is shown through
 * showWithCancelable and closed by hide.
 */
package com.lansaren.android.ui.dialog

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.pubgskins.android.R

class ProcessProgressDialog constructor(context: Context) : ProgressDialog(context) {

    init {
        // With a transparent window, only the custom layout's own drawing shows, not the default
        // dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_process_progress)
    }

    fun showWithCancelable(cancelable: Boolean) {
        // Calls made while already visible are ignored, so cancelability is never changed
        // mid-show.
        if (!isShowing) {
            setCancelable(cancelable)
            super.show()
        }
    }

    // Cancels rather than hides, so the dialog is fully closed
    override fun hide() {
        if (isShowing) {
            cancel()
        }
    }
}
