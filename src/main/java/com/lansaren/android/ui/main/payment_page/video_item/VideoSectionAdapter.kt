/*
 * Renders video sections as rows of the same payment list, using the same row layout as the video
 * item delegate. A position is claimed only when it holds a VideoSection. The holder shows the
 * section's title, description, points, a free price label and an action button that is enabled by
 * isAvailable. Debounced button taps go to the listener's onSectionClick. The listener is read on
 * every tap, so it can be changed or cleared at any time.
 */
package com.lansaren.android.ui.main.payment_page.video_item

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.clicks
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.video.VideoSection
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.list_item_payment_method.view.*
import timber.log.Timber
import java.util.concurrent.TimeUnit

class VideoSectionAdapter(private val context: Context,
                          var listener: VideoSectionListener?) : AdapterDelegate<ArrayList<PaymentItem>> {
    interface VideoSectionListener {
        fun onSectionClick(section: VideoSection)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return newViewHolder(parent)
    }

    override fun onBindViewHolder(items: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val vh = holder as VideoSectionViewHolder
        // The casts hold only when the owning list calls this for positions that isForViewType
        // accepted; otherwise ClassCastException is thrown.
        vh.bind(items[position] as VideoSection)
    }

    override fun isForViewType(items: ArrayList<PaymentItem>, position: Int): Boolean {
        return items[position] is VideoSection
    }

    fun newViewHolder(parent: ViewGroup): VideoSectionViewHolder {
        val itemView = parent.inflate(R.layout.list_item_payment_method)
        return VideoSectionViewHolder(itemView)
    }

    inner class VideoSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(section: VideoSection) {
            // A section worth 0 points shows "X"; one worth 20 shows "20".
            val point = if (section.getPoints() == 0) "X" else section.getPoints().toString()

            itemView.payment_item_tv_title.text = section.getTitle()
            itemView.payment_item_tv_description.text = section.getDescription()
            itemView.payment_item_tv_points.text = point
            itemView.payment_item_tv_price.text = itemView.context.getString(R.string.text_free)

            itemView.payment_item_btn_action.isEnabled = section.isAvailable()
            itemView.payment_item_btn_action.text = section.getActionText(itemView.context)

            // Only the last tap of a burst spaced under 300 ms apart reaches onSectionClick. It is
            // observed on the main thread because debounce emits on a background scheduler. A
            // stream error is only logged.
            itemView.payment_item_btn_action.clicks().debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { listener?.onSectionClick(section) }, { e -> Timber.d("onError " + e.localizedMessage) }, {}
            )
        }
    }
}
