package com.lansaren.android.data.api.response

import com.lansaren.android.model.case_details.CaseDetailsItem

class CaseOpenResponse {
    /**
     * Nullable, so callers must handle a response that carries no reward.
     */
    var reward: CaseDetailsItem? = null
    var points: Int = 0
}
