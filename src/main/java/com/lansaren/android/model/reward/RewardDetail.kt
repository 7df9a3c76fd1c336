/*
 * Reward entry with nullable status, an awardedAt time, skin name and image.
 */
package com.lansaren.android.model.reward

class RewardDetail : DateDisplayable {
    var statusText: String? = null
    var status: Int? = null
    var awardedAt: Long = 0
    var skinName: String = ""
    var imagePath: String = ""
}
