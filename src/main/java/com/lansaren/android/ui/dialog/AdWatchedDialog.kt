/*
 * Shows a dialog that reports the points earned for a watched ad and tells a listener when it
 * closes. The caller sets the points and the listener before showing it. The count waits in a
 * field until onActivityCreated, which runs after onCreateDialog has found the text view, writes
 * it there. onStart sizes the window and clears its background once the window exists.
 */
package com.lansaren.android.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.pubgskins.android.R
import kotlinx.android.synthetic.main.dialog_ad_watched.view.*

class AdWatchedDialog : DialogFragment() {

    private var closeListener: CloseListener? = null
    private var pointsView: TextView? = null

    // Kept in a plain field rather than the arguments, so a dialog rebuilt by the framework starts
    // again at 0.
    private var points = 0

    fun setPoints(points: Int) {
        this.points = points
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog = inflater.inflate(R.layout.dialog_ad_watched, null)

        // Kept so onActivityCreated can fill in the count after the view exists.
        pointsView = dialog.dialog_video_watched_tv_points

        // The button goes through dismiss, so it also reaches onDismiss and the listener.
        dialog.dialog_video_watched_btn_close.setOnClickListener({ dismiss() })

        val builder = AlertDialog.Builder(activity)
        builder.setView(dialog)

        return builder.create()

    }

    // Back or an outside tap cancels, and the framework then dismisses as well, so every close
    // passes here once.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (closeListener != null) {
            closeListener!!.onCloseClick()
        }
    }

    override
    fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        pointsView?.text = points.toString()

    }

    fun setCloseListener(dialogCallback: CloseListener) {
        closeListener = dialogCallback
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.let {
            // The width comes from a dimension resource and the height wraps the content; the
            // transparent drawable replaces the window's default background.
            val dialogWidth = resources.getDimensionPixelSize(R.dimen.watch_ads_dialog_width)
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
