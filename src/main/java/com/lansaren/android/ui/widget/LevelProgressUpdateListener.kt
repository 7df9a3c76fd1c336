package com.lansaren.android.ui.widget

import android.animation.ValueAnimator

/**
 * Moves the ring's sweep to the animated angle on each frame.
 */
class LevelProgressUpdateListener(private val progress: LevelProgress) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        progress.currentAngle = animation.animatedValue as Float
        progress.invalidate()
    }
}
