/*
 * Wraps the points value that buyProduct returns for a store purchase.
 */
package com.lansaren.android.data.api.response

data class BuyProductResponse(val points: Int)
