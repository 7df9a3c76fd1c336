/*
 * Profile preferences: an integer theme plus language, region and currency strings.
 */
package com.lansaren.android.model.profile

class ProfileSettings {
    var theme: Int = 0
    var language: String = ""
    var region: String = ""
    var currency: String = ""
}
