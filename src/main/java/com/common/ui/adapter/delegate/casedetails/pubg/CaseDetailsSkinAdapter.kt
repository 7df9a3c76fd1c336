/*
 * Serves as a list adapter delegate for case detail lists: it claims the CaseDetailsPUBGSkin
 * entries, inflates a skin row for them and fills it with the skin's image and name. Tapping a row
 * passes the skin bound to it to the showSkinDetails callback given at construction. Binding casts
 * the holder and the item without checks, so it relies on isForViewType having claimed the
 * position first.
 */
package com.common.ui.adapter.delegate.casedetails.pubg

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsPUBGSkin
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.inflate
import com.lansaren.android.util.loadImage
import org.jetbrains.anko.onClick

class CaseDetailsSkinAdapter(private val context: Context,
                             val showSkinDetails: (CaseDetailsPUBGSkin) -> Unit) : AdapterDelegate<ArrayList<CaseDetailsItem>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createSkinViewHolder(parent)
    }

    override fun isForViewType(list: ArrayList<CaseDetailsItem>, position: Int): Boolean {
        return list[position] is CaseDetailsPUBGSkin
    }

    fun createSkinViewHolder(parent: ViewGroup): SkinViewHolder {
        return SkinViewHolder(parent.inflate(R.layout.list_item_case_details_reward_skin_pubg))
    }

    /**
     * Both casts throw ClassCastException unless this position passed isForViewType and the holder
     * came from onCreateViewHolder.
     */
    override fun onBindViewHolder(list: ArrayList<CaseDetailsItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as SkinViewHolder).bind(list[position] as CaseDetailsPUBGSkin)
    }

    /**
     * Inner so that bind can reach the adapter's showSkinDetails callback.
     */
    inner class SkinViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(skin: CaseDetailsPUBGSkin) {
            // The image URL is a fixed base with the skin's imagePath appended to it.
            itemView.findViewById<SimpleDraweeView>(R.id.item_reward_skin_iv).loadImage("https://images.example/"+skin.imagePath)
            itemView.findViewById<TypefaceTextView>(R.id.item_reward_skin_tv_name).text = skin.skinName
            // The listener is replaced on each bind, so a recycled row reports the skin it now
            // shows.
            itemView.onClick {showSkinDetails(skin)}
        }
    }
}
