/*
 * Shows a level number and a message in a custom-layout alert dialog whose only button closes it.
 * newInstance and onCreateDialog must use the same two keys, "level" and "message". If one side is
 * renamed alone, the level reads as 0 and the message as null.
 */
package com.lansaren.android.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.pubgskins.android.R
import com.lansaren.android.ui.widget.TypefaceButton
import com.lansaren.android.ui.widget.TypefaceTextView
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

/**
 * Built through newInstance, which stores the level and message in the arguments bundle. The
 * framework rebuilds it after recreation with the constructor and those same arguments.
 */
class LowLevelDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.layoutInflater
        // The null parent means the view is not attached here. setView below places it inside the
        // alert dialog.
        val dialogView = inflater.inflate(R.layout.dialog_low_level, null)
        val level = arguments.getInt("level")
        val message = arguments.getString("message")

        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setView(dialogView)

        // The template turns the Int into display text, so a level of 7 shows as "7".
        dialogView.find<TypefaceTextView>(R.id.dialog_low_level_tv_level).text = "$level"
        dialogView.find<TypefaceTextView>(R.id.dialog_low_level_tv_message).text = message

        // DialogFragment.dismiss closes the dialog and also removes this fragment.
        dialogView.find<TypefaceButton>(R.id.dialog_low_level_btn_close).onClick {
            dismiss()
        }

        return alertDialogBuilder.create()
    }

    companion object {

        fun newInstance(level: Int, message: String): LowLevelDialog {
            val fragment = LowLevelDialog()
            val args = Bundle()
            args.putInt("level", level)
            args.putString("message", message)
            fragment.arguments = args

            return fragment
        }
    }
}
