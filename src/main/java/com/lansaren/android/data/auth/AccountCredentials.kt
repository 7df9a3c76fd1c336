package com.lansaren.android.data.auth

/**
 * What the login screen has gathered: Facebook token, VK token, Steam id and email.
 */
class AccountCredentials {
    var accessToken: String? = null
    var refreshToken: String? = null
    var clientId: String? = null
    var clientSecret: String? = null
}
