// Stand-in for Fresco's SimpleDraweeView (the served Fresco cannot initialize under Robolectric): an ImageView
// that keeps the URI it was given. It fetches no image.
package com.facebook.drawee.view

import android.content.Context
import android.net.Uri
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

open class SimpleDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatImageView(context, attrs) {

    var imageUri: Uri? = null
        private set

    override fun setImageURI(uri: Uri?) {
        imageUri = uri
    }

    fun setImageURI(uriString: String?) = setImageURI(uriString?.let { Uri.parse(it) })
}
