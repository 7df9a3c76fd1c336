package com.lansaren.android.ui.widget

import android.animation.Animator

class LevelProgressAnimatorListener(private val progress: LevelProgress) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {

    }

    /**
     * Relies on an exact 360, which setProgress(1.0, 1.0) produces. onAnimationEnd also follows a
     * cancel, which setProgress makes before it sets the new target.
     */
    override fun onAnimationEnd(animator: Animator) {
        if (progress.targetAngle == 360f) {
            progress.currentAngle = 0f
            progress.invalidate()
            progress.callback?.onFinished()
        }
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }
}
