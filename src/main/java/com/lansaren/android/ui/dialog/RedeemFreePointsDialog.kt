/*
 * Announces free points handed in through newInstance, showing the count and a pluralised
 * sentence. It reports to the host activity when the user is done. The activity is taken as
 * RedeemedCallback in onCreateDialog, and if it does not implement that interface nothing is
 * reported. The shown flag gates show and dismiss. dismiss notifies after closing, and onCancel
 * notifies on back or outside touch.
 */
package com.lansaren.android.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import com.pubgskins.android.R
import com.lansaren.android.ui.widget.TypefaceButton
import com.lansaren.android.ui.widget.TypefaceTextView
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class RedeemFreePointsDialog : DialogFragment() {

    private var callback: RedeemedCallback? = null
    private var shown: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_redeem_free_points, null)
        val points = arguments.getInt("points")
        // The safe cast leaves callback null for a host that is not a RedeemedCallback, which
        // silences both notifications.
        callback = activity as? RedeemedCallback
        // Also true for a dialog the framework rebuilt after recreation, which show never saw.
        shown = true

        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setView(dialogView)

        dialogView.find<TypefaceTextView>(R.id.dialog_free_points_tv_points).text = points.toString()

        // getQuantityString picks the plural form from points and also fills the number in. In
        // English, 1 takes the singular form and 5 the other form. The result is then inserted
        // into text_free_points.
        val pointsText = resources.getQuantityString(R.plurals.plural_free_points, points, points)
        dialogView.find<TypefaceTextView>(R.id.dialog_free_points_tv_got_free_points_text).text = String.format(getString(R.string.text_free_points), pointsText)

        dialogView.find<TypefaceButton>(R.id.dialog_free_points_btn_ok).onClick {
            dismiss()
        }

        return alertDialogBuilder.create()
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        if (!shown) {
            super.show(manager, tag)
            shown = true
        }
    }

    override fun dismiss() {
        if (shown) {
            // The flag is cleared only after super.dismiss, and the callback fires last, once the
            // dialog is gone.
            super.dismiss()
            shown = false

            callback?.onPointsRedeemed()
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)

        // The cancel path notifies without going through dismiss, so shown is left as it was here.
        callback?.onPointsRedeemed()
    }

    interface RedeemedCallback {

        fun onPointsRedeemed()
    }

    companion object {

        fun newInstance(points: Int): RedeemFreePointsDialog {
            val fragment = RedeemFreePointsDialog()
            val args = Bundle()
            args.putInt("points", points)
            fragment.arguments = args

            return fragment
        }
    }
}
