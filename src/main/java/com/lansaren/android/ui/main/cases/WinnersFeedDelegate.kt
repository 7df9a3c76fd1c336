package com.lansaren.android.ui.main.cases

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.data.api.response.EntryListResponse as WinnersFeedResponse
import com.lansaren.android.decoration.HorizontalSpacingDecoration
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_winners_feed.view.*
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dimen

/**
 * Renders the winners-feed row as a horizontal list that scrolls itself.
 */
class WinnersFeedDelegate(context: Context) : AdapterDelegate<ArrayList<Any>> {
    /**
     * A single adapter serves every feed holder this delegate creates; each holder's list gets its
     * own layout manager, since one cannot be attached to two lists.
     */
    private val adapter = WinnersAdapter()
    private val itemDecoration = HorizontalSpacingDecoration(0, context.dimen(R.dimen.horizontal_item_decoration))
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var scrollPosition = 0
    private var autoScrollStarted: Boolean = false
    private var recyclerView: RecyclerView? = null
    /**
     * Each tick moves 10 px horizontally. At the 20 ms period below, that is about 500 px per
     * second. The tick runs on the scheduler's thread, so the scroll is posted to the main thread.
     */
    private val autoScrollTask: Runnable = Runnable {
        recyclerView?.post { recyclerView?.smoothScrollBy(10, 0) }
    }

    /**
     * Matches only the WinnersFeedResponse, which the presenter places first when it has entries.
     */
    override fun isForViewType(items: ArrayList<Any>, position: Int): Boolean =
        items[position] is WinnersFeedResponse

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createFeedViewHolder(parent)

    private fun createFeedViewHolder(parent: ViewGroup): FeedHolder {
        val holder = FeedHolder(parent.inflate(R.layout.list_item_winners_feed))

        setupRecyclerView(holder)

        return holder
    }

    override fun onBindViewHolder(items: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val feedHolder = holder as FeedHolder
        recyclerView = feedHolder.itemView.winners_feed_rv
        // Restores the position the scroll listener last recorded, so a rebind does not restart
        // the feed from the beginning.
        feedHolder.itemView.winners_feed_rv.scrollToPosition(scrollPosition)
        val winnersFeedResponse = items[position] as WinnersFeedResponse

        feedHolder.bindFeed(winnersFeedResponse)
        startAutoScroll()
    }

    private fun startAutoScroll() {
        // The flag keeps repeated binds from scheduling a second repeating task.
        if (!autoScrollStarted) {
            scheduler.scheduleAtFixedRate(autoScrollTask, 20L, 20L, TimeUnit.MILLISECONDS)
            autoScrollStarted = true
        }
    }

    private fun setupRecyclerView(holder: FeedHolder) {
        with(holder.itemView.winners_feed_rv) {
            this.adapter = this@WinnersFeedDelegate.adapter
            this.setHasFixedSize(true)
            this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.addItemDecoration(itemDecoration)
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val pos = layoutManager.findLastVisibleItemPosition()
                    // Example: with 5 winners the adapter holds 10 items. When position 6 becomes
                    // the last visible one, the list jumps back to 0.
                    val loopPosition = this@WinnersFeedDelegate.adapter.winnerCount + 1

                    // The winners are held twice, so jumping back to the start keeps the feed looping
                    if (pos == loopPosition) {
                        recyclerView.scrollToPosition(0)
                    }

                    // This is read after any jump, so the stored position is where binding should
                    // resume.
                    scrollPosition = layoutManager.findLastVisibleItemPosition()
                }
            })
        }
    }

    /**
     * Shutdown stops the periodic ticks, and this executor cannot be used again afterwards.
     */
    fun stopAutoScroll() {
        if (!scheduler.isShutdown) {
            scheduler.shutdown()
            autoScrollStarted = false
        }
    }

    inner class FeedHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindFeed(winnersFeedResponse: WinnersFeedResponse) {
            // The entries replace those of the shared adapter, which doubles them.
            adapter.addWinners(winnersFeedResponse.entries)
        }
    }
}
