// Stand-in for Anko's support-fragment helpers (org.jetbrains.anko.support.v4, not served here).
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import org.jetbrains.anko.intentFor

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(activity!!.intentFor<T>(*params))
