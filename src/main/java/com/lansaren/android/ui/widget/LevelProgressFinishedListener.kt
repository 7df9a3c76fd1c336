package com.lansaren.android.ui.widget

/**
 * Runs when the ring has filled to 360 degrees. After a level-up (the text still shows the old
 * level) it shows the new level, moves the ring to the stored order and total and plays the
 * level-up animation. A ring that simply reached its total needs nothing more.
 */
class LevelProgressFinishedListener(private val layout: LevelProgressLayout) : LevelProgress.LevelProgressCallback {
    override fun onFinished() {
        val newLevel = layout.currentLevel.toString()
        if (layout.levelText?.text?.toString() == newLevel) return
        layout.levelText?.text = newLevel
        layout.progressView?.setProgress(layout.progressValue, layout.progressMax)
        layout.playLevelUpAnimation()
    }
}
