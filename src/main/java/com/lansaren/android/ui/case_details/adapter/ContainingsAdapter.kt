/*
 * Renders list rows whose item is a CaseDetailsContainings, showing its points and an action
 * button whose label and enabled state come from the item. isForViewType claims only those
 * positions, so the casts in onBindViewHolder hold. A tap on the button is debounced, then
 * disables the button and passes the item's caseId to the openCase callback. The presenter's
 * openCase is what actually opens a case, so this delegate only reports the request.
 */
package com.lansaren.android.ui.case_details.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.clicks
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsPrice as CaseDetailsContainings
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.list_item_case_details_containings.view.*
import java.util.concurrent.TimeUnit

/**
 * The openCase callback receives the item's caseId, not a position.
 */
class ContainingsAdapter(val openCase: (Int) -> Unit) : AdapterDelegate<ArrayList<CaseDetailsItem>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun isForViewType(items: ArrayList<CaseDetailsItem>, position: Int): Boolean {
        return items[position] is CaseDetailsContainings
    }

    private fun createViewHolder(parent: ViewGroup): ContainingsViewHolder {
        return ContainingsViewHolder(parent.inflate(R.layout.list_item_case_details_containings))
    }

    override fun onBindViewHolder(
        items: ArrayList<CaseDetailsItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        with(holder as ContainingsViewHolder) {
            bind(items[position] as CaseDetailsContainings)
        }
    }

    inner class ContainingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(containings: CaseDetailsContainings) {
            // The enabled state is set from the item on every bind, so a button disabled by an
            // earlier tap is enabled again when the row is rebound.
            itemView.item_case_btn_action.isEnabled = containings.openEnabled
            itemView.item_case_btn_action.text = containings.actionName
            // Points are converted to text with a string template, with no formatting.
            itemView.item_case_tv_points.text = "${containings.points}"
            // debounce emits a tap only after 300 ms pass with no further tap, so a burst of taps
            // gives one callback. debounce emits on a background scheduler, so the stream switches
            // to the main thread before it touches the view.
            itemView.item_case_btn_action.clicks()
                .debounce(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The button is disabled before the callback to block repeat taps. If caseId
                    // is null, nothing opens and the button stays disabled until the next bind.
                    itemView.item_case_btn_action.isEnabled = false
                    containings.caseId?.let { openCase(it) }
                }, ContainingsErrorLogger, ContainingsNoopAction)
        }
    }
}
