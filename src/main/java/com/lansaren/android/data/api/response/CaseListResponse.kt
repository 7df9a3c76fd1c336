package com.lansaren.android.data.api.response

import com.lansaren.android.model.case_details.CaseDetailsItem

/**
 * Body of fetchCaseDetails; items starts empty, so callers can iterate straight away.
 */
class CaseListResponse {
    var label: String = ""
    val items: ArrayList<CaseDetailsItem> = arrayListOf()
}
