package com.lansaren.android.ui.main

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.android.TestSupport
import com.lansaren.android.util.ViewUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Moves the main looper's clock on, running the frames and animations due meanwhile. */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** TestSupport.awaitUntil with frames running, so lists lay out their new rows. */
fun waitFor(condition: () -> Boolean) = TestSupport.awaitUntil { advance(16); condition() }

/** The texts a user sees in this view and its visible children. */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

fun RecyclerView.rowWith(text: String): View = rows().first { text in it.texts() }

/** Opens a case for the signed-in user through the app's API client, as the case screen does. */
fun openCase(id: Int) = ViewUtils.getProvider(RuntimeEnvironment.getApplication()).api.openCase(id).blockingGet()
