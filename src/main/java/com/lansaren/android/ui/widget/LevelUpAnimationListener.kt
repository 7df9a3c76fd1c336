/*
 * Forwards the end of the level label's scale animation to the layout's level-up callback; start
 * and repeat are ignored.
 */
package com.lansaren.android.ui.widget

import android.view.animation.Animation

class LevelUpAnimationListener(private val layout: LevelProgressLayout) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        layout.levelUpCallback?.onLevelUp()
    }

    override fun onAnimationRepeat(animation: Animation) {

    }
}
