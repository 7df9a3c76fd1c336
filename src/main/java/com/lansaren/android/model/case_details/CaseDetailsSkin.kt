package com.lansaren.android.model.case_details

/**
 * A skin a case may hold, as the preview shows it.
 */
interface CaseDetailsSkin {
    val title: String?
    val subtitle: String?
}
