/*
 * Reward entry with nullable title and points, an amount and a createdAt time.
 */
package com.lansaren.android.model.reward

class RewardItem : DateDisplayable {
    var title: String? = null
    var amount: Int = 0
    var points: Int? = null
    var createdAt: Long = 0
}
