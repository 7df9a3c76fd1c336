/*
 * Case-details list entry holding only an image path, empty by default.
 */
package com.lansaren.android.model.case_details

class CaseDetailsName : CaseDetailsItem {
    var imagePath: String = ""
}
