package com.lansaren.android.data.api.response

import com.lansaren.android.model.case_details.CaseDetailsItem

class CaseOpenResponse {
    /**
     * Nullable, so callers must handle a response that carries no case details.
     */
    var caseDetails: CaseDetailsItem? = null
    var quantity: Int = 0
}
