package com.lansaren.android.model.case_details

class CaseDetailsPrice : CaseDetailsItem {
    var minPrice: Int? = null
    var maxPrice: Int? = null
    var currency: String = ""
    var visible: Boolean = true
}
