/*
 * Renders trade offer items as case rows inside a delegate-based RecyclerView adapter. The manager
 * asks isForViewType which delegate owns a position, creates a CaseViewHolder through
 * onCreateViewHolder, then calls onBindViewHolder, which fills the row and wires its button to the
 * CaseSelectionListener given at construction.
 */
package com.lansaren.android.ui.main.cases

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.trade_offer.TradeOfferItem as Case
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import com.lansaren.android.util.loadImage
import kotlinx.android.synthetic.main.list_item_case.view.*
import org.jetbrains.anko.onClick

internal class CaseDelegate(
        val context: Context,
        val caseAdapterCallback: CaseSelectionListener) : AdapterDelegate<ArrayList<Any>> {

    interface CaseSelectionListener {

        fun onCaseSelected(caseId: Int, title: String)

    }

    /**
     * Matches only TradeOfferItem entries, so other item types in the shared list go to other
     * delegates.
     */
    override fun isForViewType(list: ArrayList<Any>, position: Int): Boolean = list[position] is Case

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createCaseViewHolder(parent)

    fun createCaseViewHolder(parent: ViewGroup): CaseViewHolder =
            CaseViewHolder(parent.inflate(R.layout.list_item_case))

    /**
     * The two casts hold only when the manager routes this position here after isForViewType
     * matched it.
     */
    override fun onBindViewHolder(list: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as CaseViewHolder).bind(list[position] as Case)
    }

    internal inner class CaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(case: Case) = with(itemView) {
            // The icon URL is built from case.imagePath, while the title text shows case.name.
            item_chest_iv_icon.loadImage("https://images.example/${case.imagePath}")
            item_chest_tv_title.text = case.name
            item_chest_tv_description.text = case.description
            item_chest_tv_points.text = case.points.toString()
            // The button is enabled only when expiresAt is 0; any other value, such as 1500,
            // disables it.
            item_chest_btn_action.isEnabled = case.expiresAt == 0L
            item_chest_btn_action.text = case.formatActionText(this@CaseDelegate.context)
            item_chest_btn_action.onClick {
                // Passes case.id, not the adapter position; a null name is sent as an
                // empty string.
                caseAdapterCallback.onCaseSelected(case.id, case.name ?: "")
            }
        }
    }
}
