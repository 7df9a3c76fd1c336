package com.lansaren.android.model.c

class RewardEntry: DateDisplayable {

    /**
     * Nullable, so it must be unwrapped before formatDate, which expects seconds.
     */
    var timestamp: Long? = null
}
