/*
 * Supplies the case-details row for a CaseDetailsDrop (imported as CaseDetailsRewardSkin):
 * isForViewType claims those positions, onCreateViewHolder inflates the opened-case skin row, and
 * onBindViewHolder passes the item to SkinViewHolder.bind. bind picks a GameType and then runs one
 * of two fillers. bindSkinDetails writes the slot, quality, exterior and email lines with styled
 * spans, while bindSentInstructions writes only the email line, the name and the image and hides
 * the properties block. Both fillers load the image from a fixed base address followed by the
 * item's imagePath.
 */
package com.lansaren.android.ui.case_details.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.pubgskins.android.R
import com.lansaren.android.GameType
import com.lansaren.android.model.case_details.CaseDetailsBindable
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.case_details.CaseDetailsDrop as CaseDetailsRewardSkin
import com.lansaren.android.ui.adapter.AdapterDelegate
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.TextStyler
import com.lansaren.android.util.ViewUtils

class SkinRewardAdapter(val context: Context) : AdapterDelegate<ArrayList<CaseDetailsItem>> {
    override fun isForViewType(items: ArrayList<CaseDetailsItem>, position: Int): Boolean = items[position] is CaseDetailsRewardSkin

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createViewHolder(parent)

    fun createViewHolder(parent: ViewGroup): SkinViewHolder = SkinViewHolder(ViewUtils.inflate(parent, R.layout.list_item_opened_case_skin))

    override fun onBindViewHolder(items: ArrayList<CaseDetailsItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val skin = items[position]
        // Both casts rely on the holder coming from createViewHolder and on the item having passed
        // isForViewType; any other pairing throws ClassCastException.
        holder as SkinViewHolder
        holder.bind(skin as CaseDetailsRewardSkin)
    }

    /**
     * Inner so that the fillers can use the adapter's context for strings and colours; it
     * satisfies CaseDetailsBindable through bind.
     */
    inner class SkinViewHolder(view: View) : RecyclerView.ViewHolder(view), CaseDetailsBindable {

        override fun bind(skin: CaseDetailsRewardSkin) {
            // The game type is always looked up as PUBG
            val game = GameType.values().find { it.name.equals("pubg", ignoreCase = true) }

            // find compares enum constant names case-insensitively and yields null when none
            // matches; a null result, like any constant other than CSGO and PUBG, falls to the
            // empty branch and leaves the row's views as they were.
            when (game) {
                GameType.CSGO -> bindSkinDetails(skin)
                GameType.PUBG -> bindSentInstructions(skin)
                else -> {}
            }
        }

        private fun bindSentInstructions(skin: CaseDetailsRewardSkin) {
            val email = String.format(context.getString(R.string.text_format_instructions_sent), skin.email)
            val emailColor = ContextCompat.getColor(context, R.color.color_et_hyperlink)
            val textStyler = TextStyler()

            itemView.findViewById<TypefaceTextView>(R.id.open_chest_reward_item_tv_email).text = textStyler.colorAfterSeparator(emailColor, email, ":")
            itemView.findViewById<TypefaceTextView>(R.id.open_case_reward_item_tv_item_name).text = skin.skinName
            ViewUtils.loadImage(itemView.findViewById<SimpleDraweeView>(R.id.open_case_reward_item_iv_avatar), "https://cdn.example/${skin.imagePath}")
            // Hides the slot, quality and exterior block, because this variant shows only the
            // name, the image and the email.
            itemView.findViewById<LinearLayout>(R.id.open_case_ll_item_properties).visibility = View.GONE
        }

        private fun bindSkinDetails(skin: CaseDetailsRewardSkin) {
            val slot = String.format(context.getString(R.string.text_format_slot), skin.slot)
            // The quality supplies a string resource for its label here and, below, a colour
            // resource for its span.
            val quality = String.format(context.getString(R.string.text_format_quality), context.getString(skin.quality.nameRes))
            val exterior = String.format(context.getString(R.string.text_format_exterior), skin.exterior)

            val email = String.format(context.getString(R.string.text_format_instructions_sent), skin.email)
            val qualityColor = ContextCompat.getColor(context, skin.quality.colorRes)
            val emailColor = ContextCompat.getColor(context, R.color.color_et_hyperlink)
            val textStyler = TextStyler()

            ViewUtils.loadImage(itemView.findViewById<SimpleDraweeView>(R.id.open_case_reward_item_iv_avatar), "https://cdn.example/${skin.imagePath}")
            itemView.findViewById<TypefaceTextView>(R.id.open_case_reward_item_tv_item_name).text = skin.skinName
            // Bolding runs from the first space to the end: for a formatted text such as "Slot:
            // Head" that is indices 5 to 10. If there is no space, indexOf gives -1, and that
            // start is passed to boldRange unchanged.
            itemView.findViewById<TypefaceTextView>(R.id.open_chest_reward_item_tv_slot).text = textStyler.boldRange(slot, slot.indexOf(" "), slot.length)
            itemView.findViewById<TypefaceTextView>(R.id.open_chest_reward_item_tv_quality).text = textStyler.colorAndBoldRange(quality, qualityColor, quality.indexOf(" "), quality.length)
            // Visibility is set on every bind because the holder is reused, and a row hidden for a
            // null exterior must reappear for the next skin that has one.
            itemView.findViewById<TypefaceTextView>(R.id.open_chest_reward_item_tv_exterior).visibility = if (skin.exterior == null) View.GONE else View.VISIBLE
            // With a null exterior, String.format has already written the text "null" into the
            // string; it is still set, but the visibility set above keeps it hidden.
            itemView.findViewById<TypefaceTextView>(R.id.open_chest_reward_item_tv_exterior).text = textStyler.boldRange(exterior, exterior.indexOf(" "), exterior.length)
            itemView.findViewById<TypefaceTextView>(R.id.open_chest_reward_item_tv_email).text = textStyler.colorAfterSeparator(emailColor, email, ":")
        }
    }

}
