/*
 * Shows the daily-reward dialog. The OK button either closes it when offline, or asks the hosting
 * activity, as DailyPointsCallback, for the reward and starts an endless spin of the points image.
 * The host later calls setAnimationRunning(false). The spin then ends at its next repeat, which
 * tells the host and dismisses the dialog. A shown flag turns repeated show and dismiss calls into
 * no-ops, and dismiss does not throw when the host's state is already saved.
 */
package com.lansaren.android.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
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
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.pubgskins.android.R
import com.lansaren.android.util.ViewUtils
import kotlinx.android.synthetic.main.dialog_daily_points.view.*

class DailyPointsDialog : DialogFragment() {

    // Taken from the host activity in onCreateDialog; it is null if the host does not implement
    // the interface, and then every call on it is skipped.
    private var callback: DailyPointsCallback? = null

    private var animator: RotationAnimator? = null

    private val okClickListener = View.OnClickListener { view ->
        if (!ViewUtils.isNetworkAvailable(activity.baseContext)) {
            // Offline, the host is told and the dialog closes without a reward request.
            callback?.onOfflineDismissed()
            dismiss()
        }
        else {
            // Blocks a second tap as well as back and outside taps while the reward is pending, so
            // the spin's stop path is what closes the dialog.
            view.isClickable = false
            isCancelable = false
            callback?.onRewardRequested()
            animator?.start()
        }
    }

    // Guards show and dismiss against double calls; dismiss and onDestroy clear it.
    private var shown: Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        shown = false
        // The endless spin would otherwise keep the old view and this fragment alive.
        animator?.cancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog = inflater.inflate(R.layout.dialog_daily_points, null)

        callback = activity as? DailyPointsCallback
        // Also true for a dialog the framework rebuilt after recreation, which show never saw.
        shown = true

        dialog.dialog_free_points_btn_ok.setOnClickListener(okClickListener)

        val builder = AlertDialog.Builder(activity)
        builder.setView(dialog)

        val pointsImage : ImageView = dialog.dialog_free_points_iv_points

        // A new animator is made for each built dialog and bound to the fresh image view; only an
        // OK tap starts it.
        animator = RotationAnimator(pointsImage)

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setAnimationRunning(running: Boolean) {
        // Before onCreateDialog has run there is no animator, and the request is dropped.
        animator?.let { it.setRunning(running) }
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
            super.dismissAllowingStateLoss()
        }
    }

    // Inner, so its listener can reach the dialog's callback and dismiss.
    inner class RotationAnimator (private val target: View) {

        private lateinit var animator: ObjectAnimator
        /**
         * Starts true, so the spin keeps going until the host clears it.
         */
        private var running = true

        // Once running is cleared, the animation stops at the end of the current turn
        private val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator) {
                if (!running) {
                    // The host is told and the dialog closed only when a callback exists; without
                    // one the spin just stops.
                    cancel()
                    if (callback != null) {
                        callback?.onAnimationStopped()
                        dismiss()
                    }
                }
            }
        }

        init {
            setupAnimator()
        }

        private fun setupAnimator() {
            val step: Float = 360.0f

            //noinspection ObjectAnimatorBinding
            animator = ObjectAnimator.ofFloat(target, View.ROTATION_Y, 0F, 10 * step)
            // Each cycle is ten full turns, 0 to 3600 degrees, in 3000 ms, eased at both ends. A
            // stop request therefore waits at most about 3 s, and the image halts at a cycle
            // boundary, a whole number of turns.
            animator.duration = 3000
            animator.interpolator = AccelerateDecelerateInterpolator()
            // With infinite repeats only cancel ends the spin, which is why onDestroy cancels it.
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            animator.addListener(listener)
        }

        fun start() {
            animator.start()
        }

        fun cancel() {
            animator.cancel()
        }

        fun setRunning(running: Boolean) {
            this.running = running
        }
    }

    interface DailyPointsCallback {
        fun onRewardRequested()
        fun onAnimationStopped()
        fun onOfflineDismissed()
    }
}
