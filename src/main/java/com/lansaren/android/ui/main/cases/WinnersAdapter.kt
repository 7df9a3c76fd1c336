package com.lansaren.android.ui.main.cases

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.trade_offer.TradeOfferInfo
import com.lansaren.android.util.inflate
import com.lansaren.android.util.loadImage
import kotlinx.android.synthetic.main.list_item_winners_feed_horizon_item.view.*

class WinnersAdapter : RecyclerView.Adapter<WinnersAdapter.WinnerHolder>() {
    private val winners = arrayListOf<TradeOfferInfo>()
    private var winnersBound = false
    // This is the size of one copy, not the total item count.
    var winnerCount = 0
        private set

    // Replaces the winners with two copies of the list, so a rebind does not add them again.
    // winnerCount holds the size of one copy, which the delegate's scroll listener uses to loop.
    fun addWinners(winnersList: ArrayList<TradeOfferInfo>) {
        winnerCount = winnersList.size
        winners.clear()
        winners.addAll(winnersList)
        winners.addAll(winnersList)

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: WinnerHolder, position: Int) {
        winnersBound = false

        holder.bindWinner(winners[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WinnerHolder {
        return WinnerHolder(parent.inflate(R.layout.list_item_winners_feed_horizon_item))
    }

    override fun getItemCount(): Int = winners.size

    inner class WinnerHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindWinner(winner: TradeOfferInfo) {
            itemView.winners_feed_tv_name.text = winner.name
            itemView.winners_feed_iv_item.loadImage("https://cdn.example/${winner.imagePath}")
        }
    }
}
