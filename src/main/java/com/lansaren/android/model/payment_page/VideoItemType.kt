package com.lansaren.android.model.payment_page

/**
 * Video ad network of a video item, matched by name to the item's JSON "name". Parcels and
 * VideoAdProviderRegistry use the ordinal.
 */
enum class VideoItemType {
    UNITY,
    VUNGLE,
    UNKNOWN
}
