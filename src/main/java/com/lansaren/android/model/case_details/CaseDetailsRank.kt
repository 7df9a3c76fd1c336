/*
 * Case-details reward entry carrying amount, quantity, maxQuantity, texts and a non-null Level,
 * all starting at zero or empty.
 */
package com.lansaren.android.model.case_details

import com.lansaren.android.model.user.Level

class CaseDetailsRank : CaseDetailsItem, CaseDetailsLevelDetail, CaseDetailsReward {
    var amount: Int = 0
    var quantity: Int = 0
    var maxQuantity: Int = 0
    var title: String = ""
    var subtitle: String = ""
    override var level: Level = Level()
}
