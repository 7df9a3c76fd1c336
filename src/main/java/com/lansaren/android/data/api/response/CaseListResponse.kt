package com.lansaren.android.data.api.response

import com.lansaren.android.model.case_details.CaseDetailsItem

/**
 * Body of fetchCaseDetails; cases starts empty, so callers can iterate straight away.
 */
class CaseListResponse {
    var label: String = ""
    val cases: ArrayList<CaseDetailsItem> = arrayListOf()
}
