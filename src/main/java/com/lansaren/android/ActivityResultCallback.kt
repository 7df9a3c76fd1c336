/*
 * Base for activity result handlers. The default does nothing, so subclasses override it only when
 * needed.
 */
package com.lansaren.android

import android.content.Intent

open class ActivityResultCallback {

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
