/*
 * Wraps one count, which stays 1 unless the response sets it.
 */
package com.lansaren.android.data.api.response

class CountResponse {
    var count: Int = 1
}
