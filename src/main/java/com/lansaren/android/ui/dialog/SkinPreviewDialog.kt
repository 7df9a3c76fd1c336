/*
 * Shows a skin in a bottom sheet with an image and a name, plus slot, quality and exterior lines
 * for a CaseDetailsCSGOSkin. The skin is handed over by setSkin and kept only in a field, and
 * setupDialog builds the view from it. A CaseDetailsPUBGSkin hides the three extra lines, while
 * any other type, or null, leaves them as the layout defines them. The shown flag makes show,
 * dismiss and cancel idempotent, and here it is set before super.show.
 */
package com.lansaren.android.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.pubgskins.android.R
import com.lansaren.android.model.case_details.CaseDetailsCSGOSkin
import com.lansaren.android.model.case_details.CaseDetailsPUBGSkin
import com.lansaren.android.model.case_details.CaseDetailsSkin
import com.lansaren.android.ui.widget.TypefaceButton
import com.lansaren.android.ui.widget.TypefaceTextView
import com.lansaren.android.util.TextStyler
import com.lansaren.android.util.ViewUtils
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class SkinPreviewDialog : BottomSheetDialogFragment() {

    /**
     * One styler is shared by every bolded line.
     */
    private val textStyler = TextStyler()

    private var shown: Boolean = false

    private var skin: CaseDetailsSkin? = null

    /**
     * The framework's content is replaced by the built view. setSkin must run before this, or the
     * view is built for a null skin.
     */
    override fun setupDialog(dialog: Dialog?, style: Int) {
        super.setupDialog(dialog, style)
        val dialogView = buildView()
        dialog?.setContentView(dialogView)
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        if (!shown) {
            shown = true
            // The flag is set before super.show, so a second show made during that call is already
            // ignored.
            super.show(manager, tag)
        }
    }

    override fun dismiss() {
        if (shown) {
            shown = false
            // Allowing state loss lets the close button dismiss even after the activity has saved
            // its state.
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        // Cancel is passed on only while shown, so a cancel after dismiss does nothing.
        if (shown) {
            shown = false
            super.onCancel(dialog)
        }
    }

    fun setSkin(skin: CaseDetailsSkin?) {
        this.skin = skin
    }

    private fun buildView(): View {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_skin_preview, null)

        if (skin is CaseDetailsCSGOSkin) {
            // Kotlin does not smart-cast a mutable property, hence the explicit cast after the is
            // check.
            bindCsgoFields(dialogView, skin as CaseDetailsCSGOSkin)
        } else if (skin is CaseDetailsPUBGSkin) {
            hidePubgFields(dialogView)
        }

        val image = dialogView.find<SimpleDraweeView>(R.id.skin_preview_iv)
        // The image path is the skin's title appended to a fixed base.
        val url = "https://media.example/" + skin?.title
        ViewUtils.loadImage(image, url)

        // A null skin or null subtitle shows an empty name.
        dialogView.find<TypefaceTextView>(R.id.skin_preview_tv_name).text = skin?.subtitle ?: ""

        // findViewById is used with a safe call, so a layout without the close button simply gets
        // no handler.
        val closeBtn = dialogView.findViewById<TypefaceButton>(R.id.skin_preview_btn_close)

        closeBtn?.onClick {
            dismiss()
        }

        return dialogView
    }

    // PUBG skins have no slot, quality or exterior
    private fun hidePubgFields(dialogView: View) {
        dialogView.find<TypefaceTextView>(R.id.skin_preview_tv_slot).visibility = View.GONE
        dialogView.find<TypefaceTextView>(R.id.skin_preview_tv_quality).visibility = View.GONE
        dialogView.find<TypefaceTextView>(R.id.skin_preview_tv_exterior).visibility = View.GONE
    }

    private fun bindCsgoFields(dialogView: View, skin: CaseDetailsCSGOSkin?) {
        if (skin != null) {
            val slot = String.format(context.getString(R.string.text_format_slot), skin.slot)
            val qualityText = String.format(context.getString(R.string.text_format_quality), context.getString(skin.quality.nameRes))
            // Both the quality's name and its color come from resource ids held on the quality
            // value.
            val qualityColor = ContextCompat.getColor(context, skin.quality.colorRes)
            val exterior = String.format(context.getString(R.string.text_format_exterior), skin.wear)

            // The bold span runs from the first space to the end. If the formatted text were
            // "Slot: Rifle", the span would cover " Rifle".
            dialogView.find<TypefaceTextView>(R.id.skin_preview_tv_slot).text = textStyler.boldRange(slot, slot.indexOf(" "), slot.length)
            dialogView.find<TypefaceTextView>(R.id.skin_preview_tv_quality).text = textStyler.colorAndBoldRange(qualityText, qualityColor, qualityText.indexOf(" "), qualityText.length)

            // The exterior line is visible only when wear is non-null. Its text is still formatted
            // and set in either case.
            dialogView.find<TypefaceTextView>(R.id.skin_preview_tv_exterior).visibility = if (skin.wear != null) View.VISIBLE else View.GONE
            dialogView.find<TypefaceTextView>(R.id.skin_preview_tv_exterior).text = textStyler.boldRange(exterior, exterior.indexOf(" "), exterior.length)
        }
    }
}
