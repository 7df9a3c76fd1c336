/*
 * Lists four reward kinds: points, an item, empty, and a default.
 */
package com.lansaren.android.model.reward

enum class RewardType {
    POINTS,
    ITEM,
    EMPTY,
    DEFAULT
}
