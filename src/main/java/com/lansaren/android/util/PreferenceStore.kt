package com.lansaren.android.util

import android.content.Context
import android.preference.PreferenceManager

/**
 * The app's default shared preferences. put and get take the key as a string resource id, remove
 * takes the resolved key.
 */
object PreferenceStore {

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    fun put(context: Context, keyRes: Int, value: String) =
        prefs(context).edit().putString(context.getString(keyRes), value).apply()

    fun put(context: Context, keyRes: Int, value: Int) =
        prefs(context).edit().putInt(context.getString(keyRes), value).apply()

    fun put(context: Context, keyRes: Int, value: Boolean) =
        prefs(context).edit().putBoolean(context.getString(keyRes), value).apply()

    fun getString(context: Context, keyRes: Int): String? =
        prefs(context).getString(context.getString(keyRes), null)

    /** -1 when the key was never stored. */
    fun getInt(context: Context, keyRes: Int): Int = prefs(context).getInt(context.getString(keyRes), -1)

    fun getBoolean(context: Context, keyRes: Int, default: Boolean): Boolean =
        prefs(context).getBoolean(context.getString(keyRes), default)

    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()
}
