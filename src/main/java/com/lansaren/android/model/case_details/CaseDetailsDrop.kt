package com.lansaren.android.model.case_details

import com.lansaren.android.model.user.Level

class CaseDetailsDrop : CaseDetailsItem, CaseDetailsLevelDetail, CaseDetailsReward {
    var rank: Int = 0
    var imageUrl: String? = null
    var sku: String? = null
    var name: String = ""
    var category: String = ""
    var quality: QualityGrade = QualityGrade.DEFAULT
    var description: String = ""
    /**
     * Starts as a fresh Level, never null.
     */
    override var level: Level = Level()
}
