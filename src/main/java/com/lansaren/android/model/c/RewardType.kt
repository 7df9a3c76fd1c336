package com.lansaren.android.model.c

enum class RewardType {
    POINTS,
    ITEM,
    EMPTY,
    DEFAULT
}
