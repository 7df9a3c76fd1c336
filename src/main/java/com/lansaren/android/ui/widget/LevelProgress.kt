/*
 * Draws a round level indicator: a filled circle, a full track ring and an arc that sweeps
 * clockwise from the top to order/total of 360 degrees. setProgress cancels any running animation
 * and starts a short ValueAnimator from the current angle to the new target. Frame updates go to a
 * LevelProgressUpdateListener and the end event to a LevelProgressAnimatorListener, both created
 * once and reused by every animator. The end listener resets the arc and notifies the callback
 * when the target is exactly 360.
 */
package com.lansaren.android.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.pubgskins.android.R

class LevelProgress : View {

    /**
     * In Android's angles, -90 points to 12 o'clock.
     */
    private val startAngle = -90f

    private lateinit var bounds: RectF
    private lateinit var trackPaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var backgroundPaint: Paint

    /**
     * Twice the stroke width, so the stroke stays inside the view. Example: stroke 4 and size 100
     * give bounds from 8 to 92.
     */
    private var strokeInset: Float = 0.0f
    /**
     * Degrees; internal so the end listener can check it against 360.
     */
    internal var targetAngle: Float = 0.toFloat()
    /**
     * The arc's sweep in degrees, drawn by onDraw; the end listener resets it to 0.
     */
    internal var currentAngle: Float = 0.toFloat()

    private var animator: ValueAnimator? = null
    internal var callback: LevelProgressCallback? = null

    /**
     * Milliseconds per progress animation.
     */
    private val duration = 100
    private val updateListener = LevelProgressUpdateListener(this)
    private val animatorListener = LevelProgressAnimatorListener(this)

    interface LevelProgressCallback {
        fun onFinished()
    }

    constructor(context: Context) : super(context) {
        setupPaints(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupPaints(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setupPaints(context)
    }

    /**
     * Every constructor calls this, so the lateinit bounds and paints exist before the first
     * measure or draw.
     */
    private fun setupPaints(context: Context) {
        val strokeWidth = context.resources.getDimension(R.dimen.progress_stroke_width)
        strokeInset = strokeWidth * 2.0f
        bounds = RectF()

        backgroundPaint = Paint()
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.color = ContextCompat.getColor(context, R.color.color_level_bg)
        backgroundPaint.isAntiAlias = true

        trackPaint = Paint()
        trackPaint.style = Paint.Style.STROKE
        trackPaint.strokeCap = Paint.Cap.ROUND
        trackPaint.strokeWidth = strokeWidth
        trackPaint.color = ContextCompat.getColor(context, R.color.color_progress_level_bg)
        trackPaint.isAntiAlias = true

        progressPaint = Paint()
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.strokeWidth = strokeWidth
        progressPaint.setShadowLayer(15.0f, 0f, 0f, ContextCompat.getColor(context, R.color.color_progress_level_main))
        progressPaint.color = ContextCompat.getColor(context, R.color.color_progress_level_main)

        // Software rendering lets the progress paint's shadow layer show up on the arc, since
        // hardware-accelerated drawing skips shadows on shapes on many API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    fun setProgress(order: Double, total: Double) {
        // A running animation is cancelled so that two animators never drive the ring. It is
        // cancelled first, so its end event still sees its own target. The new one starts from
        // the angle already reached.
        animator?.let { if (it.isRunning) it.cancel() }
        // Example: order 30 and total 120 give 90 degrees.
        targetAngle = (order / total * 360f).toFloat()

        animator = ValueAnimator.ofFloat(currentAngle, targetAngle)
        animator?.interpolator = DecelerateInterpolator()
        animator?.duration = duration.toLong()
        animator?.addUpdateListener(updateListener)
        animator?.addListener(animatorListener)
        animator?.start()
    }

    fun setLevelProgressCallback(levelProgressCallback: LevelProgressCallback) {
        callback = levelProgressCallback
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view is made square on the smaller side. Example: 300 × 200 gives 200 × 200.
        val size = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec).coerceAtMost(View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
        setMeasuredDimension(size, size)
        // The bounds are recomputed on every measure from the square size and the inset.
        bounds.set(0 + strokeInset, 0 + strokeInset, size - strokeInset, size - strokeInset)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawOval(bounds, backgroundPaint)
        canvas.drawOval(bounds, trackPaint)
        // useCenter is false, so only the arc stroke is drawn, with no wedge to the centre.
        canvas.drawArc(bounds, startAngle, currentAngle, false, progressPaint)
    }
}
