package com.lansaren.android.model.reward

class RewardDetail : DateDisplayable {
    var name: String? = null
    var cost: Int? = null
    /**
     * formatDate multiplies by 1000, so a value passed to it must be in seconds.
     */
    var awardedAt: Long = 0
    var imageUrl: String = ""
    var rarity: String = ""
}
