/*
 * Holds the session token a login call returns; token defaults to empty.
 */
package com.lansaren.android.data.api.response

class AuthResponse(
    var token: String = ""
)
