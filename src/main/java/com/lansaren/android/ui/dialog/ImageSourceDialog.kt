/*
 * Bottom sheet offering camera, gallery or cancel. The chosen source goes to the callback given to
 * setCallback, and the sheet then closes. The content view is built in setupDialog and placed
 * straight into the dialog.
 */
package com.lansaren.android.ui.dialog

import android.app.Dialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.View
import com.pubgskins.android.R
import kotlinx.android.synthetic.main.dialog_image_source.view.*

class ImageSourceDialog : BottomSheetDialogFragment() {

    // Null until setCallback runs; taps then only close the sheet.
    private var callback: ImageSourceCallback? = null

    override fun setupDialog(dialog: Dialog?, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = createView()
        dialog?.setContentView(contentView)
    }

    fun setCallback(imageSourceDialogCallback: ImageSourceCallback) {
        callback = imageSourceDialogCallback
    }

    private fun createView(): View {

        val contentView = activity.layoutInflater.inflate(R.layout.dialog_image_source, null)

        val loadFromCameraButton = contentView.change_avatar_btn_photo
        // Each button is wired only if the layout contains it.
        if (loadFromCameraButton != null) {
            loadFromCameraButton.setOnClickListener {
                callback?.onTakePhoto()
                // Dismissal follows the callback, so the callback runs while the sheet is still
                // attached.
                dismiss()
            }
        }

        val cancelButton = contentView.change_avatar_btn_cancel
        if (cancelButton != null) {
            cancelButton.setOnClickListener { dismiss() }
        }

        val loadFromGalleryButton = contentView.change_avatar_btn_gallery
        if (loadFromGalleryButton != null) {
            loadFromGalleryButton.setOnClickListener {
                callback?.onPickFromGallery()
                dismiss()
            }
        }

        return contentView
    }

    interface ImageSourceCallback {
        fun onTakePhoto()
        fun onPickFromGallery()
    }
}
