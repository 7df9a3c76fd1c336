/*
 * Queues removed and added rows as RecyclerView reports them, then starts their view animations in
 * runPendingAnimations. Each finished animation reports its own row, and the last one to end
 * reports the whole pass. A row sits in pendingRemoves or pendingAdds until runPendingAnimations,
 * then in running until its animation ends. endAnimation and endAnimations cut this short and
 * report queued rows finished at once.
 */
package com.lansaren.android.ui.widget.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.animation.Interpolator

/**
 * Item animator for the case details list: added rows grow in and removed rows fade out, both
 * with the given interpolator, over addDuration and removeDuration. Moves and changes are applied
 * at once. The end listener hears when the adds and removes of a pass have all finished.
 */
class OvershootItemAnimator : SimpleItemAnimator() {

    /**
     * Called once per pass, right after dispatchAnimationsFinished, when the last add or remove
     * has ended.
     */
    interface ItemAnimatorEndListener {
        fun onAnimationEnd()
    }

    private var interpolator: Interpolator? = null
    private var endListener: ItemAnimatorEndListener? = null
    private val pendingAdds = ArrayList<RecyclerView.ViewHolder>()
    private val pendingRemoves = ArrayList<RecyclerView.ViewHolder>()
    /**
     * Rows whose animation has started and not yet ended; isRunning checks this list along with
     * the two queues.
     */
    private val running = ArrayList<RecyclerView.ViewHolder>()

    fun setInterpolator(interpolator: Interpolator) {
        this.interpolator = interpolator
    }

    fun setItemAnimatorEndListener(listener: ItemAnimatorEndListener) {
        endListener = listener
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        // Stops anything the row was already doing so it is never queued twice; returning true
        // asks RecyclerView to call runPendingAnimations.
        endAnimation(holder)
        pendingRemoves.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        // The row starts hidden at zero size, so it shows only as the add animation grows it to
        // full alpha and scale.
        holder.itemView.alpha = 0f
        holder.itemView.scaleX = 0f
        holder.itemView.scaleY = 0f
        pendingAdds.add(holder)
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        // Moves finish at once, and false tells RecyclerView that nothing is pending for them.
        dispatchMoveFinished(holder)
        return false
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
                               fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        dispatchChangeFinished(oldHolder, true)
        // When a change rebinds the same holder, it is reported only once, as the old item.
        if (newHolder != null && newHolder != oldHolder) dispatchChangeFinished(newHolder, false)
        return false
    }

    override fun runPendingAnimations() {
        // Removes fade to zero alpha at full scale, while adds grow from zero to full alpha and
        // scale.
        pendingRemoves.forEach { holder ->
            animate(holder, 0f, 1f, removeDuration) { dispatchRemoveFinished(holder) }
        }
        pendingAdds.forEach { holder ->
            animate(holder, 1f, 1f, addDuration) { dispatchAddFinished(holder) }
        }
        // The queues are cleared only after every row is in running, so isRunning never turns
        // false between the two loops.
        pendingRemoves.clear()
        pendingAdds.clear()
    }

    private fun animate(holder: RecyclerView.ViewHolder, alpha: Float, scale: Float, duration: Long,
                        finished: () -> Unit) {
        val view = holder.itemView
        running.add(holder)
        view.animate().alpha(alpha).scaleX(scale).scaleY(scale).setDuration(duration)
                .setInterpolator(interpolator)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The view's animator is reused later, so its listener is dropped to keep
                        // it from firing for a later animation.
                        view.animate().setListener(null)
                        // Puts a removed view back to full alpha and scale, so a recycled holder
                        // shows normally.
                        reset(view)
                        running.remove(holder)
                        finished()
                        // For example, two removes and one add start three animations, and only
                        // the third to end finds running empty and reports the pass.
                        if (!isRunning) {
                            dispatchAnimationsFinished()
                            endListener?.onAnimationEnd()
                        }
                    }
                }).start()
    }

    private fun reset(view: View) {
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        // A queued row has no started animator to report its end, so it is reset and reported
        // finished here.
        if (pendingRemoves.remove(item)) {
            reset(item.itemView)
            dispatchRemoveFinished(item)
        }
        if (pendingAdds.remove(item)) {
            reset(item.itemView)
            dispatchAddFinished(item)
        }
    }

    override fun endAnimations() {
        // Copies the rows first, because endAnimation removes them from the queues being walked.
        ArrayList(pendingRemoves + pendingAdds + running).forEach { endAnimation(it) }
    }

    override fun isRunning(): Boolean =
            pendingAdds.isNotEmpty() || pendingRemoves.isNotEmpty() || running.isNotEmpty()
}
