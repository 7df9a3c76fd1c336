/*
 * Shows the time left until points can be redeemed, using a progress bar that fills over one day
 * and an hours-and-minutes text, and replaces both with a redeem button once no time remains.
 * Callers set the redeem listener, then call setAndStartTimer with the seconds left, or with null
 * when redeeming is already possible. An inner CountDownTimer shares the views, formatters and
 * maxProgress with the outer layout. It updates them each minute and switches to the redeem state
 * when it finishes. Starting a new countdown or detaching the view cancels the running one.
 */
package com.lansaren.android.ui.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.pubgskins.android.R
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class PointsTimerLayout : RelativeLayout {

    private lateinit var progressBar: ProgressBar
    private lateinit var timerText: TextView
    private lateinit var redeemButton: Button
    private var countDownTimer: PointsCountdownTimer? = null
    private var hourFormat: SimpleDateFormat? = null
    private var minuteFormat: SimpleDateFormat? = null
    /**
     * One day in milliseconds, 86,400,000, which fits in an Int; it is both the bar maximum and
     * the base from which the remaining time is turned into elapsed progress.
     */
    private var maxProgress: Int = 0

    /**
     * Read at click time, so setRedeemListener works whether it is called before or after
     * inflation; until it is called, a click does nothing.
     */
    private var redeemAction: () -> Unit = {}

    constructor(context: Context) : super(context) {
        inflateViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateViews(context)
    }

    private fun inflateViews(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_points_timer, this, true)

        // The casts require the inflated layout to use TypefaceTextView and TypefaceButton for
        // these ids, or construction throws.
        progressBar = view.findViewById(R.id.points_timer_pb_timer) as ProgressBar
        timerText = view.findViewById(R.id.points_timer_tv_timer) as TypefaceTextView
        redeemButton = view.findViewById(R.id.points_timer_btn_redeem) as TypefaceButton

        redeemButton.onClick { redeemAction() }
    }

    fun setRedeemListener(redeemListener: () -> Unit) {
        redeemAction = redeemListener
    }

    fun setAndStartTimer(nextTimer: Long? = TimeUnit.DAYS.toSeconds(1)) {
        // A countdown still running from an earlier call would go on driving the views.
        cancelTimer()
        // In GMT, a Date built from a duration formats to that duration's own hours and minutes
        // with no local offset added, so 5,400,000 ms gives 01 and 30.
        hourFormat = SimpleDateFormat("HH", Locale.getDefault())
        hourFormat?.timeZone = TimeZone.getTimeZone("GMT")
        minuteFormat = SimpleDateFormat("mm", Locale.getDefault())

        minuteFormat?.timeZone = TimeZone.getTimeZone("GMT")

        // Null means redeeming is available now, which gives the same view state as onFinish.
        if (nextTimer == null) {
            redeemButton.visibility = VISIBLE
            progressBar.progress = progressBar.max
            timerText.visibility = GONE
        } else {
            redeemButton.visibility = GONE
            timerText.visibility = VISIBLE

            val days = TimeUnit.DAYS.toMillis(1)

            maxProgress = days.toInt()

            progressBar.max = maxProgress

            // nextTimer is given in seconds
            countDownTimer = PointsCountdownTimer(millisInFuture = nextTimer * 1000, countDownInterval = TimeUnit.MINUTES.toMillis(1))
            countDownTimer?.start()
        }
    }

    fun cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A removed view needs no countdown, and a running one would keep it referenced.
        cancelTimer()
    }

    private inner class PointsCountdownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            if (progressBar != null) {
                timerText.text = String.format(context.getString(R.string.text_timer_format), hourFormat?.format(Date(millisUntilFinished)), minuteFormat?.format(Date(millisUntilFinished)))
                // Progress is the elapsed share of the day: with 21,600,000 ms (six hours) left,
                // progress is 64,800,000, three quarters of the bar.
                progressBar.progress = (maxProgress - millisUntilFinished).toInt()
            }
        }

        override fun onFinish() {
            redeemButton.visibility = VISIBLE
            progressBar.progress = progressBar.max
            timerText.visibility = GONE
        }
    }
}
