/*
 * Plain mutable holder for a dropped item in the case-details list: skin fields plus rank,
 * optional email and exterior, and a non-null Level.
 */
package com.lansaren.android.model.case_details

import com.lansaren.android.model.user.Level

class CaseDetailsDrop : CaseDetailsItem, CaseDetailsLevelDetail, CaseDetailsReward {
    var rank: Int = 0
    var email: String? = null
    var exterior: String? = null
    var imagePath: String = ""
    var slot: String = ""
    var quality: QualityGrade = QualityGrade.DEFAULT
    var skinName: String = ""
    override var level: Level = Level()
}
