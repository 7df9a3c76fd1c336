package com.lansaren.android.model.case_details

class CaseDetailsStats : CaseDetailsItem {
    var count: Int = 0
    var total: Int = 0
    var label: String = ""
    var value: String = ""
}
