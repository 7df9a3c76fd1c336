/*
 * Renders rows for CaseDetailsCSGOSkin items with the skin's image, name, slot, quality and
 * exterior, and calls showSkinDetails with the item when the row is tapped. Each label is built
 * from a resource format string. TextStyler then bolds the text from its first space to its end.
 * The quality label is also colored with the quality's color resource, and the exterior line is
 * hidden when wear is null.
 */
package com.lansaren.android.ui.case_details.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsCSGOSkin
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsSkin
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.util.TextStyler
import com.lansaren.android.util.inflate
import com.lansaren.android.util.loadImage
import kotlinx.android.synthetic.main.list_item_case_details_reward_skin_csgo.view.*

class CsgoSkinAdapter(val context: Context, val showSkinDetails: (CaseDetailsSkin) -> Unit) :
    AdapterDelegate<ArrayList<CaseDetailsItem>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun isForViewType(items: ArrayList<CaseDetailsItem>, position: Int): Boolean {
        return items[position] is CaseDetailsCSGOSkin
    }

    private fun createViewHolder(parent: ViewGroup): CsgoSkinViewHolder {
        return CsgoSkinViewHolder(parent.inflate(R.layout.list_item_case_details_reward_skin_csgo))
    }

    override fun onBindViewHolder(
        items: ArrayList<CaseDetailsItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        with(holder as CsgoSkinViewHolder) {
            bind(items[position] as CaseDetailsCSGOSkin)
        }
    }

    inner class CsgoSkinViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(skin: CaseDetailsCSGOSkin) {

            // A new TextStyler is created on every bind and used for all three labels.
            val textStyler = TextStyler()

            // For a formatted text such as "Slot: Rifle", indexOf(" ") is 5, so the styled range
            // runs from 5 to 11 and covers " Rifle".
            val slot =  String.format(context.getString(R.string.text_format_slot), skin.slot)
            val quality = String.format(context.getString(R.string.text_format_quality), context.getString(skin.quality.nameRes))
            // Resolves the quality's color resource to a color int. colorAndBoldRange then uses it
            // for the same range it bolds.
            val qualityColor = ContextCompat.getColor(context, skin.quality.colorRes)
            // The exterior text is built even when wear is null, but the view is hidden below in
            // that case.
            val exterior = String.format(context.getString(R.string.text_format_exterior), skin.wear)
            // The image URL is the fixed base followed by the image path, appended unchanged.
            itemView.item_reward_skin_iv.loadImage("https://media.example/" +  skin.imagePath)
            itemView.item_reward_skin_tv_name.text = skin.skinName
            itemView.item_reward_skin_tv_slot.text =
                    textStyler.boldRange(
                        slot,
                        slot.indexOf(" "),
                        slot.length
                    )
            itemView.item_reward_skin_tv_quality.text =
                    textStyler
                        .colorAndBoldRange(
                            quality,
                            qualityColor,
                            quality.indexOf(" "),
                            quality.length
                        )

            // Visibility is set on every bind, so a recycled row does not keep the previous skin's
            // hidden or shown state.
            itemView.item_reward_skin_tv_exterior.visibility = if (skin.wear == null) View.GONE else View.VISIBLE
            itemView.item_reward_skin_tv_exterior.text =
                    textStyler
                        .boldRange(
                            exterior,
                            exterior.indexOf(" "),
                            exterior.length
                        )

            // The listener is replaced on each bind, so a tap always reports the skin bound last
            // to this holder.
            itemView.setOnClickListener { showSkinDetails(skin) }
        }

    }
}
