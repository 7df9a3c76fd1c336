/*
 * Runs the avatar flow in three steps, each called by the hosting fragment. requestPermission
 * either starts the camera or gallery at once or asks for the permission.
 * handleRequestPermissionsResult resumes that flow once the user answers. handleActivityResult
 * turns the returned image into bytes and a MIME type, checks its size and reports exactly one
 * outcome to the callback. The request code keeps the two paths apart in every step.
 */
package com.lansaren.android.ui.permission

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Gets a new avatar: asks for the camera or gallery permission, starts the camera or the gallery
 * for a result and hands the chosen image to the callback as a base64 data URI.
 */
class PermissionHandler(private val activity: Activity, private val callback: PermissionCallback) {

    /**
     * When the permission is already granted, the picker opens with no system dialog; otherwise
     * the answer comes back to handleRequestPermissionsResult under the same request code.
     */
    fun requestPermission(requestCode: Int, fragment: Fragment) {
        val permission = permissionFor(requestCode)
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            startPicker(requestCode, fragment)
        } else {
            fragment.requestPermissions(arrayOf(permission), requestCode)
        }
    }

    fun handleRequestPermissionsResult(requestCode: Int, grantResults: IntArray, fragment: Fragment) {
        // Results for other request codes belong to other screens and are ignored.
        if (requestCode != requestCodes.takePhotoCode() && requestCode != requestCodes.pickImageCode()) return
        // An empty grantResults array, as when the request was interrupted, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startPicker(requestCode, fragment)
        } else {
            callback.onAvatarPermissionDenied()
        }
    }

    fun handleActivityResult(requestCode: Int, data: Intent?) {
        // Any failure while reading or compressing, such as an unreadable URI, ends as null and
        // therefore as onInternalError.
        val image = try {
            if (requestCode == requestCodes.takePhotoCode()) {
                // Without an output file the camera returns the photo as a small bitmap.
                (data?.extras?.get("data") as? Bitmap)?.let { bitmap ->
                    "image/jpeg" to ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                }
            } else {
                // The gallery returns a content URI whose bytes are read whole into memory.
                data?.data?.let { uri ->
                    val bytes = activity.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    // The MIME type comes from the content resolver and falls back to image/jpeg
                    // when it is unknown; a null stream also leads to null.
                    bytes?.let { (activity.contentResolver.getType(uri) ?: "image/jpeg") to it }
                }
            }
        } catch (e: Exception) {
            null
        }

        when {
            // A null result covers a null data Intent, a missing bitmap and a failed read alike.
            image == null -> callback.onInternalError()
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes; an image of exactly that size is
            // still accepted.
            image.second.size > MAX_IMAGE_SIZE -> callback.onFileTooBig()
            else -> callback.onImageSelected("data:${image.first};base64," + Base64.encodeToString(image.second, Base64.NO_WRAP))
        }
    }

    private fun permissionFor(requestCode: Int): String = when {
        requestCode == requestCodes.takePhotoCode() -> Manifest.permission.CAMERA
        // From Android 13 (TIRAMISU) the gallery is gated by READ_MEDIA_IMAGES rather than
        // READ_EXTERNAL_STORAGE.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Manifest.permission.READ_MEDIA_IMAGES
        else -> Manifest.permission.READ_EXTERNAL_STORAGE
    }

    private fun startPicker(requestCode: Int, fragment: Fragment) {
        if (requestCode == requestCodes.takePhotoCode()) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Without an app that handles the capture intent, startActivityForResult would throw,
            // so the callback hears onNoCamera instead.
            if (intent.resolveActivity(activity.packageManager) == null) {
                callback.onNoCamera()
            } else {
                fragment.startActivityForResult(intent, requestCode)
            }
        } else {
            try {
                fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
            } catch (e: ActivityNotFoundException) {
                callback.onInternalError()
            }
        }
    }

    interface PermissionCallback {
        fun onImageSelected(imageURI: String)
        fun onFileTooBig()
        fun onNoCamera()
        fun onAvatarPermissionDenied()
        fun onInternalError()
    }

    object requestCodes {
        fun takePhotoCode() = 301

        fun pickImageCode() = 302
    }

    companion object {
        private const val MAX_IMAGE_SIZE = 5 * 1024 * 1024
    }
}
