/*
 * Shows a success dialog with a title, a description and a point count. newInstance puts these
 * values into the arguments Bundle, and onCreateDialog reads them back and fills the views. A zero
 * count hides the points view. The shown flag makes a second show, or a second dismiss, do nothing
 * until the other has run. onStart sizes the window and clears its background once the dialog
 * exists.
 */
package com.lansaren.android.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.pubgskins.android.R
import kotlinx.android.synthetic.main.dialog_earn_points_success.view.*

class EarnPointsSuccessDialog : DialogFragment() {

    // Set by show and onCreateDialog, cleared by dismiss.
    private var shown: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog = inflater.inflate(R.layout.dialog_earn_points_success, null)
        // Also true for a dialog the framework rebuilt after recreation, which show never saw.
        shown = true

        val args = arguments
        // Missing keys give an empty title and description and 0 points.
        val title = args.getString(DIALOG_TITLE, "")
        val description = args.getString(DIALOG_DESCRIPTION, "")
        val points = args.getInt(DIALOG_POINTS, 0)

        dialog.dialog_points_success_btn_close.setOnClickListener({ dismiss() })
        dialog.dialog_points_success_tv_title.text = title
        dialog.dialog_points_success_tv_description.text = description
        // For example, 0 points hides the view, while 5 shows "5".
        dialog.dialog_points_success_tv_points.visibility = if (points == 0) View.GONE else View.VISIBLE
        dialog.dialog_points_success_tv_points.text = points.toString()

        val builder = AlertDialog.Builder(activity)
        builder.setView(dialog)

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog, and then the window is left
        // alone.
        if (dialog != null) {
            val dialogWidth = resources.getDimensionPixelSize(R.dimen.dialog_earn_points_success_width)
            // The width comes from a dimension resource and the height wraps the content.
            dialog.window!!.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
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
            // Clearing the flag first lets a later show go through.
            super.dismiss()
        }
    }

    companion object {

        /**
         * The way to create the dialog; the constructor is kept for the framework's recreation.
         * Values travel in the arguments Bundle, which the fragment keeps across recreation.
         */
        fun newInstance(title: String,
                        description: String,
                        points: Int): EarnPointsSuccessDialog {
            val dialog = EarnPointsSuccessDialog()
            val args = Bundle()
            args.putString(DIALOG_TITLE, title)
            args.putString(DIALOG_DESCRIPTION, description)
            args.putInt(DIALOG_POINTS, points)
            dialog.arguments = args

            return dialog
        }

        /**
         * These keys are shared by newInstance and onCreateDialog; changing one side alone makes
         * the value fall back to its default.
         */
        private const val DIALOG_TITLE = "title"
        private const val DIALOG_DESCRIPTION = "description"
        private const val DIALOG_POINTS = "points"
    }
}
