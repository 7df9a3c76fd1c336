/*
 * Combines a LevelProgress ring with a level label inflated from a layout resource. setValues
 * either shows progress inside the current level or, when the level has risen, first fills the
 * ring to a full circle and stores the new order, total and level on the layout. The ring's finish
 * callback is a LevelProgressFinishedListener. playLevelUpAnimation scales the label down from
 * double size and, when the animation ends, LevelUpAnimationListener calls levelUpCallback.
 */
package com.lansaren.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.TextView
import com.pubgskins.android.R

class LevelProgressLayout : FrameLayout {

    internal var levelText: TextView? = null
    internal var progressView: LevelProgress? = null

    /**
     * -1 means no level is set yet, so the first setValues call takes the plain branch and shows
     * its level.
     */
    internal var currentLevel: Int = -1
    internal var progressValue: Double = 0.0
    internal var progressMax: Double = 0.0

    internal var levelUpCallback: LevelUpCallback? = null

    private val progressCallback = LevelProgressFinishedListener(this)
    private val animationListener = LevelUpAnimationListener(this)

    interface LevelUpCallback {
        fun onLevelUp()
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(context)
    }

    fun setCurrentLevel(currentLevel: Int) {
        this.currentLevel = currentLevel
    }

    private fun initViews(context: Context) {
        // The layout is attached to this FrameLayout, so the lookups below search the inflated
        // children.
        val view = View.inflate(context, R.layout.layout_level_progress, this)
        progressView = view.findViewById<LevelProgress>(R.id.level_progress_progress)
        levelText = view.findViewById<TextView>(R.id.level_progress_tv_level)

        progressView?.setLevelProgressCallback(progressCallback)
    }

    fun setValues(level: Int, order: Int, total: Int) {
        // Example: level 3, then setValues(4, 10, 50) stores 10/50 and fills the ring. The
        // text still shows 3 in this branch.
        if (level > currentLevel && currentLevel != -1) {
            progressValue = order.toDouble()
            progressMax = total.toDouble()
            currentLevel = level
            progressView?.setProgress(1.0, 1.0)
        } else {
            currentLevel = level
            levelText?.text = currentLevel.toString()
            progressView?.setProgress(order.toDouble(), total.toDouble())
        }
    }

    internal fun playLevelUpAnimation() {
        // Scales from 2× to 1× around the label's centre.
        val animation = ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 700
        animation.setAnimationListener(animationListener)
        levelText?.startAnimation(animation)
    }

    fun setLevelUpCallback(callback: LevelUpCallback) {
        levelUpCallback = callback
    }
}
