/*
 * Case-details entry with nullable caseId and points; openEnabled starts true.
 */
package com.lansaren.android.model.case_details

class CaseDetailsPrice : CaseDetailsItem {
    var caseId: Int? = null
    var points: Int? = null
    var actionName: String = ""
    var openEnabled: Boolean = true
}
