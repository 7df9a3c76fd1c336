/*
 * Asks for an email address in a dialog and reports the validated, trimmed value to the hosting
 * activity. The activity must implement EmailListener to receive it. The isShown flag pairs show
 * with dismiss: show adds the fragment only when it is not up, and dismiss acts only when it is.
 * onCreateDialog and onDismiss keep the flag in step with the real dialog state.
 */
package com.lansaren.android.ui.auth

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import com.pubgskins.android.R
import com.lansaren.android.ui.widget.TypefaceButton
import com.lansaren.android.ui.widget.ValidateTextInputLayout
import org.jetbrains.anko.onClick

class EnterEmailDialog : DialogFragment() {

    /**
     * Set from the activity in onCreateDialog; it is null when the activity does not implement
     * EmailListener, and then Send only validates and closes.
     */
    private var listener: EmailListener? = null
    private var isShown = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setView(createContentView())

        listener = activity as? EmailListener
        // Also true for a dialog the framework rebuilt after recreation, which show never saw.
        isShown = true

        return dialogBuilder.create()
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // A second show while the dialog is up is ignored, so the same fragment is never added to
        // the manager twice.
        if(!isShown) {
            super.show(manager, tag)
            isShown = true
        }
    }

    override fun dismiss() {
        if(isShown) {
            isShown = false
            super.dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // However the dialog closes (Send, Back or a tap outside), a later show is allowed.
        isShown = false
        super.onDismiss(dialog)
    }

    private fun createContentView() : View {
        return activity.layoutInflater.inflate(R.layout.dialog_enter_email, null).apply {
            val emailLayout = findViewById<ValidateTextInputLayout>(R.id.enter_email_til_email)

            findViewById<TypefaceButton>(R.id.enter_email_btn_send).onClick {
                if(emailLayout.validate()) {
                    // If the layout has no EditText, the handler returns here and the dialog stays
                    // open.
                    listener?.onEmailEntered(emailLayout.editText?.text?.toString()?.trim() ?: return@onClick)
                    dismiss()
                }
            }
        }
    }

    interface EmailListener {
        fun onEmailEntered(email: String)
    }

}
