/*
 * Case-details entry with a minPoints to maxPoints range plus description and title.
 */
package com.lansaren.android.model.case_details

class CaseDetailsStats : CaseDetailsItem {
    var minPoints: Int = 0
    var maxPoints: Int = 0
    var description: String = ""
    var title: String = ""
}
