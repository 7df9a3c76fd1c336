package com.lansaren.android.model.payment_page

/**
 * Offerwall network of an offerwall item, matched by name to the item's JSON "name".
 */
enum class OfferwallType {
    OFFERTORO,
    ADGATEMEDIA,
    FYBER,
    UNKNOWN
}
