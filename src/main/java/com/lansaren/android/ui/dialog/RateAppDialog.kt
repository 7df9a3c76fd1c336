/*
 * Asks the user to rate the app. Rate opens the store and later does not, but both store the
 * prompt-off flag and dismiss. The shown flag makes show and dismiss run at most once per
 * appearance. onCancel clears the flag when the user backs out or taps outside, so a later show
 * works again.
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
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.ui.widget.TypefaceButton
import com.lansaren.android.util.ViewUtils
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class RateAppDialog : DialogFragment() {

    // Guards against showing the same dialog twice
    private var shown: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_rate_app, null)

        // Both rate and later call setRatePromptEnabled(false) before dismissing, so the stored flag
        // ends up the same for either choice.
        dialogView.find<TypefaceButton>(R.id.rate_app_btn_rate).onClick {
            ViewUtils.openPlayStore(activity)
            disableRatePrompt()
        }

        dialogView.find<TypefaceButton>(R.id.rate_app_btn_later).onClick {
            disableRatePrompt()
        }

        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setView(dialogView)

        return alertDialogBuilder.create()
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)

        shown = false
    }

    /**
     * The flag is set only after super.show, so show has no effect again until dismiss or onCancel
     * clears it.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        if (!shown) {
            super.show(manager, tag)
            shown = true
        }
    }

    override fun dismiss() {
        if (shown) {
            shown = false
            // Allowing state loss lets a late click dismiss the dialog after the activity has
            // saved its state without throwing.
            super.dismissAllowingStateLoss()
        }
    }

    private fun disableRatePrompt() {
        // A new UserRepository is built on the activity for each click. The flag is written before
        // dismiss runs, while the activity is still reachable.
        UserRepository(activity).setRatePromptEnabled(false)
        dismiss()
    }
}
