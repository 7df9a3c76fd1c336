/*
 * Case-details list entry holding a title and subtitle, both empty by default.
 */
package com.lansaren.android.model.case_details

class CaseDetailsHeader : CaseDetailsItem {
    var title: String = ""
    var subtitle: String = ""
}
