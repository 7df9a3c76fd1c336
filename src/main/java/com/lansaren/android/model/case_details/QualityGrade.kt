/*
 * Each quality grade pairs a color resource with a string resource for display. Ordinals are
 * stored: CaseDetailsCSGOSkin parcels its quality as an ordinal and reads it back with
 * values()[index], so constants must keep their order and new ones belong at the end.
 */
package com.lansaren.android.model.case_details

import com.pubgskins.android.R

enum class QualityGrade(val colorRes: Int, val nameRes: Int) {
    CONSUMER_GRADE(R.color.quality_consumer_grade, R.string.text_quality_consumer_grade),
    INDUSTRIAL_GRADE(R.color.quality_industrial_grade, R.string.text_quality_industrial_grade),
    MIL_SPEC(R.color.quality_mil_spec, R.string.text_quality_mil_spec),
    RESTRICTED(R.color.quality_restricted, R.string.text_quality_restricted),
    CLASSIFIED(R.color.quality_classified, R.string.text_quality_classified),
    COVERT(R.color.quality_covert, R.string.text_quality_covert),
    MELEE_WEAPONS(R.color.quality_melee_weapons, R.string.text_quality_melee_weapons),
    CONTRABAND(R.color.quality_contraband, R.string.text_quality_contraband),
    BASE_GRADE(R.color.quality_base_grade, R.string.text_quality_base_grade),
    DEFAULT(R.color.case_font_grey, R.string.text_quality_default)
}
