/*
 * Renders video payment items as rows of a shared payment list. isForViewType claims the positions
 * that hold a VideoItem, and onCreateViewHolder inflates the payment method row. onBindViewHolder
 * casts the holder and item, then fills the row. Taps on the row's action button are debounced and
 * passed to the listener, which is read on each tap and can therefore be replaced or set to null
 * at any time.
 */
package com.lansaren.android.ui.main.payment_page.video_item

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.clicks
import com.pubgskins.android.R
import com.lansaren.android.model.payment_page.PaymentItem
import com.lansaren.android.model.payment_page.video.VideoItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.list_item_payment_method.view.*
import timber.log.Timber
import java.util.concurrent.TimeUnit

class VideoItemAdapter(private val context: Context,
                       var listener: VideoItemListener?) : AdapterDelegate<ArrayList<PaymentItem>> {
    interface VideoItemListener {
        fun onItemClick(item: VideoItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return newViewHolder(parent)
    }

    override fun onBindViewHolder(items: ArrayList<PaymentItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val vh = holder as VideoItemViewHolder
        // Both casts rely on this being called only for positions that isForViewType accepted; any
        // other pairing throws ClassCastException.
        vh.bind(items[position] as VideoItem)
    }

    override fun isForViewType(items: ArrayList<PaymentItem>, position: Int): Boolean {
        return items[position] is VideoItem
    }

    fun newViewHolder(parent: ViewGroup): VideoItemViewHolder {
        val itemView = parent.inflate(R.layout.list_item_payment_method)
        return VideoItemViewHolder(itemView)
    }

    inner class VideoItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: VideoItem) {
            // Zero points displays "X" instead of a number, so 0 shows "X" and 5 shows "5".
            val point = if (item.getPoints() == 0) "X" else item.getPoints().toString()

            itemView.payment_item_tv_title.text = item.getTitle()
            itemView.payment_item_tv_description.text = item.getDescription()
            itemView.payment_item_tv_points.text = point
            itemView.payment_item_tv_price.text = itemView.context.getString(R.string.text_free)

            itemView.payment_item_btn_action.isEnabled = item.isAvailable()
            itemView.payment_item_btn_action.text = item.getActionText(itemView.context)

            // debounce lets a tap through only after 300 ms with no further tap, so a quick burst
            // gives one onItemClick. The event then moves back to the main thread, because
            // debounce emits on a computation scheduler. Errors are only logged.
            itemView.payment_item_btn_action.clicks().debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { listener?.onItemClick(item) }, { e -> Timber.d("onError " + e.localizedMessage) }, {}
            )
        }
    }
}
