/*
 * Renders history rows for items of the profile settings type, imported under the alias PromoCode,
 * in a mixed RecyclerView list. isForViewType claims positions holding that type,
 * onCreateViewHolder inflates the history layout, and onBindViewHolder casts and binds. Each row
 * shows region as its title and theme prefixed with "+". Its third line joins language and
 * currency with ", ", which is passed to TextStyler.colorAfterSeparator along with white and ","
 * as the separator.
 */
package com.lansaren.android.ui.main.profile.enter_code.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.profile.ProfileSettings as PromoCode
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.TextStyler
import com.lansaren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_enter_code_history.view.*

class EnterCodeHistoryAdapter(
        val context: Context)
    : AdapterDelegate<ArrayList<Any>> {

    override fun isForViewType(list: ArrayList<Any>, position: Int): Boolean {
        return list[position] is PromoCode
    }

    override fun onCreateViewHolder(parent: ViewGroup) = createViewHolder(parent)

    private fun createViewHolder(parent: ViewGroup): PromoCodeViewHolder =
            PromoCodeViewHolder(parent.inflate(R.layout.list_item_enter_code_history))

    // The casts assume isForViewType returned true for this position.
    override fun onBindViewHolder(list: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as PromoCodeViewHolder)
                .bind(list[position] as PromoCode)
    }

    inner class PromoCodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each holder owns its own styler instance.
         */
        private val textFormatter = TextStyler()

        fun bind(promoCode: PromoCode) = with(itemView) {
            enter_code_history_tv_title.text = promoCode.region
            // A theme of 50 is shown as "+50".
            enter_code_history_tv_reward.text = "+${promoCode.theme}"
            // The colour is resolved from the adapter's context on each bind.
            val color = ContextCompat.getColor(this@EnterCodeHistoryAdapter.context, R.color.white)
            // For language "en" and currency "USD" the styled string is "en, USD".
            enter_code_history_tv_code.text =
                    textFormatter.colorAfterSeparator(color, "${promoCode.language}, ${promoCode.currency}", ",")
        }
    }
}
