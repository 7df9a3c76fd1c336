/*
 * Session state: a nullable user and a loggedIn flag, defaulting to null and false.
 */
package com.lansaren.android.model.profile

import com.lansaren.android.model.user.User

class UserSession(var user: User? = null,
                  var loggedIn: Boolean = false)
