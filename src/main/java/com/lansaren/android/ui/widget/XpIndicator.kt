package com.lansaren.android.ui.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * Shows the "+N XP" label beside the level bar: it fades in while rising a little, stays, then
 * fades out. reset() restarts that from the beginning; the caller sets the text right after.
 */
class XpIndicator(private val context: Context, private val view: TextView) {

    private var animation: AnimatorSet? = null

    fun reset() {
        release()
        view.alpha = 0f
        view.translationY = 0f
        view.visibility = View.VISIBLE
        val rise = context.resources.displayMetrics.density * RISE_DP
        val fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(FADE_MS)
        val move = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -rise).setDuration(FADE_MS)
        val fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(FADE_MS)
        fadeOut.startDelay = SHOW_MS
        animation = AnimatorSet().apply {
            playTogether(fadeIn, move)
            play(fadeOut).after(fadeIn)
            start()
        }
    }

    fun release() {
        animation?.cancel()
        animation = null
    }

    private companion object {
        const val RISE_DP = 8f
        const val FADE_MS = 400L
        const val SHOW_MS = 2500L
    }
}
