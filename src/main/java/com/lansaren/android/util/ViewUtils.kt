/*
 * Gathers small Android helpers that screens call directly: reaching the application object, short
 * toasts, connectivity and lifecycle checks made before touching UI, view inflation, image
 * loading, elapsed-time formatting and opening the app's store page. The functions keep no state
 * between calls and read only their arguments, so they can be called in any order.
 */
package com.lansaren.android.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.facebook.drawee.view.SimpleDraweeView
import com.lansaren.android.LansaRenApplication

object ViewUtils {

    /**
     * The application holds the app-wide api, preferences and local user repository.
     */
    fun getProvider(context: Context) = context.applicationContext as LansaRenApplication

    /**
     * Resolves the string resource and hands the text to the other overload, so both forms show a
     * short toast the same way.
     */
    fun showToast(context: Context, @StringRes res: Int) = showToast(context, context.getString(res))

    fun showToast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the safe call yields null, and comparing with true turns that
        // null into false instead of throwing.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True while a dialog or result may still be shown on the activity.
     */
    fun isActive(activity: Activity) = !activity.isFinishing && !activity.isDestroyed

    /**
     * A fragment that is not added, or whose activity is null, counts as not alive, because null
     * == false is false.
     */
    fun isAlive(fragment: Fragment) = fragment.isAdded && fragment.activity?.isFinishing == false

    fun inflate(parent: ViewGroup, @LayoutRes layout: Int, attachToRoot: Boolean = false): View =
            LayoutInflater.from(parent.context).inflate(layout, parent, attachToRoot)

    fun loadImage(view: SimpleDraweeView, url: String) = view.setImageURI(url)

    /**
     * Formats a wait given in seconds as a countdown, e.g. "1:05:00".
     */
    fun formatTime(context: Context, seconds: Long): String = DateUtils.formatElapsedTime(seconds)

    /**
     * Tries the market: link first. If no activity handles it, the code falls back to the web
     * store page for the same package id. A failure of that second start goes to the caller.
     */
    fun openPlayStore(activity: Activity) {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
