package com.lansaren.android.data.auth

/**
 * What the login screen has gathered: Facebook token, VK token, Steam id and email.
 */
class AccountCredentials {
    var facebookToken: String? = null
    var vkToken: String? = null
    var steamId: String? = null
    var email: String? = null
}
