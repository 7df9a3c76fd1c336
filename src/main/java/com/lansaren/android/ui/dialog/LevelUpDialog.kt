package com.lansaren.android.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.Spanned
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import com.pubgskins.android.R
import kotlinx.android.synthetic.main.dialog_level_up.view.*

class LevelUpDialog : DialogFragment() {

    private var callback: LevelUpCallback? = null

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    interface LevelUpCallback {
        fun onRedeemClicked()
    }

    private var shown: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The hosting activity is the callback. If it does not implement LevelUpCallback, nobody
        // is notified.
        callback = activity as? LevelUpCallback
        // Also true for a dialog the framework rebuilt after recreation, which show never saw.
        shown = true

        val args = arguments
        // Both values default to 1 when the arguments lack them.
        val levelReached = args.getInt(LEVEL_REACHED, 1)
        val bonusPoints = args.getInt(BONUS_POINTS, 1)

        val dialog = View.inflate(activity, R.layout.dialog_level_up, null)

        val bonusPointsPlaceholder = getString(R.string.text_format_lvl_up_dialog)
        // The bonus points fill the string resource's placeholder. The text after the first space
        // is then made bold.
        val bonusPointsText = String.format(bonusPointsPlaceholder, bonusPoints)
        dialog.level_up_tv_bonus_points.text = bonusPointsText.boldAfterFirstSpace()

        val levelUpDescriptionPlaceholder = getString(R.string.text_level_reached)
        val levelUpDescription = String.format(levelUpDescriptionPlaceholder, levelReached)
        dialog.level_up_dialog_tv_level_reached.text = levelUpDescription
        // The level appears both in the formatted sentence and as a standalone number.
        dialog.level_up_tv_lvl_quantity.text = levelReached.toString()
        // Notifies the callback if one is set, then closes.
        dialog.level_up_btn_redeem.setOnClickListener {
            callback?.onRedeemClicked()
            dismiss()
        }

        val builder = AlertDialog.Builder(activity)
        builder.setView(dialog)

        return builder.create()
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        if (!shown) {
            super.show(manager, tag)
            shown = true
        }
    }

    // Only the first call closes the dialog. Later calls do nothing until it is shown again.
    override fun dismiss() {
        if (shown) {
            shown = false
            super.dismiss()
        }
    }

    // Back or an outside tap closes without dismiss, so the flag is cleared here as well.
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        shown = false
    }

    /**
     * Makes the part of the string after the first space bold
     */
    private fun String.boldAfterFirstSpace(): SpannableString {
        val spanString = SpannableString(this)
        // For "Bonus 50 points", indexOf(' ') is 5, so bold covers indexes 6 to 15, the text "50
        // points". With no space, indexOf returns -1 and the whole string turns bold.
        spanString.setSpan(StyleSpan(Typeface.BOLD), this.indexOf(' ') + 1, spanString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanString
    }

    companion object {

        /**
         * Use this rather than the constructor, which the framework keeps for recreation. Level
         * and points travel in the arguments Bundle that onCreateDialog reads.
         */
        fun newInstance(level: Int, points: Int): LevelUpDialog {
            val dialog = LevelUpDialog()
            val args = Bundle()
            args.putInt(LEVEL_REACHED, level)
            args.putInt(BONUS_POINTS, points)
            dialog.arguments = args

            return dialog
        }

        private const val LEVEL_REACHED = "level"
        private const val BONUS_POINTS = "points"
    }

}
