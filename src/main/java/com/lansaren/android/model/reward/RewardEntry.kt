/*
 * Date-displayable case-details entry holding only a nullable timestamp.
 */
package com.lansaren.android.model.reward

class RewardEntry: DateDisplayable {

    var timestamp: Long? = null
}
