/*
 * Renders rows for CaseDetailsName items as a single image loaded from the item's image path. It
 * takes no callbacks and reacts to no clicks, so binding only loads the image.
 */
package com.lansaren.android.ui.case_details.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsName
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.inflate
import com.lansaren.android.util.loadImage
import kotlinx.android.synthetic.main.list_item_case_details_header.view.*

class HeaderAdapter() : AdapterDelegate<ArrayList<CaseDetailsItem>> {
    // Every holder this delegate creates is a HeaderViewHolder, and onBindViewHolder casts to that
    // type.
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    // Only CaseDetailsName positions are routed here, which the casts in onBindViewHolder depend
    // on.
    override fun isForViewType(items: ArrayList<CaseDetailsItem>, position: Int): Boolean {
        return items[position] is CaseDetailsName
    }

    private fun createViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(parent.inflate(R.layout.list_item_case_details_header))
    }

    override fun onBindViewHolder(
        items: ArrayList<CaseDetailsItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        with(holder as HeaderViewHolder) {
            bind(items[position] as CaseDetailsName)
        }
    }

    // The holder keeps no state of its own; each bind only starts a fresh image load into the
    // header view.
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(header: CaseDetailsName) {
            // The image URL is the fixed base followed by the header image path, with nothing
            // else added.
            itemView.item_case_header_iv.loadImage("https://media.example/" + header.imagePath)
        }

    }
}
