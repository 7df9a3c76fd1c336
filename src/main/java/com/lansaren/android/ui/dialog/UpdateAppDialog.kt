/*
 * Prompts the user to update the app. Update opens the store and leaves the dialog up, while
 * cancel dismisses it. The host activity, if it implements UpdateListener, is told
 * onUpdateDialogDismissed when the dialog closes, by dismiss or by cancel. The shown flag keeps
 * show and dismiss from running twice, and both dismiss and onCancel reset it so the dialog can be
 * shown again.
 */
package com.lansaren.android.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import com.pubgskins.android.R
import com.lansaren.android.ui.widget.TypefaceButton
import com.lansaren.android.util.ViewUtils
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class UpdateAppDialog : DialogFragment() {

    private var listener: UpdateListener? = null
    private var shown: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The listener is read on each dialog creation, so a rebuilt fragment binds to the current
        // activity.
        listener = activity as? UpdateListener

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_update_app, null)

        dialogView.find<TypefaceButton>(R.id.update_app_btn_update).onClick {
            // There is no dismiss here, so the dialog is still open when the user comes back from
            // the store.
            ViewUtils.openPlayStore(activity)
        }

        dialogView.find<TypefaceButton>(R.id.update_app_btn_cancel).onClick {
            dismiss()
        }

        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setView(dialogView)

        return alertDialogBuilder.create()
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)

        shown = false
        listener?.onUpdateDialogDismissed()
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        if (!shown) {
            super.show(manager, tag)
            shown = true
        }
    }

    override fun dismiss() {
        if (shown) {
            shown = false
            super.dismissAllowingStateLoss()
            // The listener is told only after the flag is cleared and dismissal is requested.
            listener?.onUpdateDialogDismissed()
        }
    }

    interface UpdateListener {

        fun onUpdateDialogDismissed()
    }
}
