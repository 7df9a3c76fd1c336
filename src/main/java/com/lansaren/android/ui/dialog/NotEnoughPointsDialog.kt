/*
 * Tells the user they lack points, with a message passed through the arguments bundle, and offers
 * a get-points button and a close button. The get-points button notifies the callback and then
 * dismisses, while close only dismisses. The callback is kept only in a field, not in the
 * arguments. It must therefore be set on the instance after newInstance, and a fragment the
 * framework rebuilds has none, so get-points then only dismisses.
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

class NotEnoughPointsDialog : DialogFragment() {

    /**
     * This is null until setNotEnoughPointsDialogCallback runs. The safe call at the button turns
     * a missing callback into a plain dismiss.
     */
    private var callback: NotEnoughPointsCallBack? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_not_enough_points, null)
        val text = arguments.getString("message")

        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setView(dialogView)

        dialogView.find<TypefaceTextView>(R.id.dialog_not_enough_points_tv_message).text = text

        dialogView.find<TypefaceButton>(R.id.dialog_not_enough_points_btn_get_points).onClick {
            // The callback runs before dismiss, so the receiver acts while the dialog is still up.
            callback?.onGetPoints()
            dismiss()
        }

        dialogView.find<TypefaceButton>(R.id.dialog_not_enough_points_btn_close).onClick {
            dismiss()
        }

        return alertDialogBuilder.create()
    }

    fun setNotEnoughPointsDialogCallback(notEnoughPointsDialogCallback: NotEnoughPointsCallBack) {
        callback = notEnoughPointsDialogCallback
    }

    interface NotEnoughPointsCallBack {

        fun onGetPoints()
    }

    companion object {

        fun newInstance(message: String): NotEnoughPointsDialog {
            val fragment = NotEnoughPointsDialog()
            val args = Bundle()
            args.putString("message", message)
            fragment.arguments = args

            return fragment
        }
    }
}
