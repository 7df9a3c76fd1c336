package com.lansaren.android.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.pubgskins.android.R
import kotlinx.android.synthetic.main.dialog_not_available.view.*

/**
 * Tells the user that no video ad can be shown now (AdsActivity came back cancelled).
 */
class NotAvailableDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_not_available, null)
        dialogView.dialog_not_available_btn_close.setOnClickListener { dismiss() }
        return AlertDialog.Builder(activity).setView(dialogView).create()
    }
}
