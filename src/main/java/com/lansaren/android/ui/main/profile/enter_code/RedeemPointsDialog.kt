/*
 * Shows how many points a redeemed code earned in a one-button dialog built from a custom layout.
 * newInstance stores the count in the fragment arguments, which onCreateDialog reads. The isShown
 * flag makes a second show on the same instance do nothing and lets dismiss act only while shown.
 */
package com.lansaren.android.ui.main.profile.enter_code

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import com.pubgskins.android.R
import com.lansaren.android.ui.widget.TypefaceButton
import com.lansaren.android.ui.widget.TypefaceTextView

class RedeemPointsDialog : DialogFragment() {
    private var isShown: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Also true for a dialog the framework rebuilt after recreation, which show never saw.
        isShown = true
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_redeem_free_points, null)
        // Read from arguments so the count survives the fragment being recreated.
        val points = arguments.getInt("points")
        val builder = AlertDialog.Builder(activity)
        builder.setView(dialogView)
        dialogView.findViewById<TypefaceTextView>(R.id.dialog_free_points_tv_points).text = "$points"
        dialogView.findViewById<TypefaceTextView>(R.id.dialog_free_points_tv_got_free_points_text).text =
                resources.getQuantityString(R.plurals.plural_code_points, points, points)
        dialogView.findViewById<TypefaceButton>(R.id.dialog_free_points_btn_ok).setOnClickListener { view: View ->
            this.dismiss()
        }
        return builder.create()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (!isShown) {
            super.show(manager, tag)
            // Set after super.show as well, though onCreateDialog also sets it once the dialog is
            // built.
            isShown = true
        }
    }

    override fun dismiss() {
        if (isShown) {
            isShown = false
            super.dismiss()
        }
    }

    companion object {
        fun newInstance(points: Int): RedeemPointsDialog {
            val dialog = RedeemPointsDialog()

            val args = Bundle()
            args.putInt("points", points)
            dialog.arguments = args

            return dialog
        }
    }
}
