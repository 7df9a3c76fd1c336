/*
 * Kotlin extension shortcuts that forward view inflation, image loading and toasts to ViewUtils,
 * so callers can write them on the receiver itself instead of passing it as an argument.
 */
package com.lansaren.android.util

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView

/**
 * attachToRoot defaults to false, the usual choice for RecyclerView rows and fragments that attach
 * the view themselves.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View = ViewUtils.inflate(this, layout, attachToRoot)

fun SimpleDraweeView.loadImage(url: String) = ViewUtils.loadImage(this, url)

fun Context.showToast(@StringRes res: Int) = ViewUtils.showToast(this, res)

fun Context.showToast(text: String) = ViewUtils.showToast(this, text)

/**
 * requireContext throws IllegalStateException when the fragment is not attached, so call these
 * only while it is attached.
 */
fun Fragment.showToast(@StringRes res: Int) = ViewUtils.showToast(requireContext(), res)

fun Fragment.showToast(text: String) = ViewUtils.showToast(requireContext(), text)
