/*
 * Ties the case-details screen to its presenter. The view receives loading, list, single-result
 * and error calls, while the presenter, also Refreshable, loads and opens cases by id and supplies
 * the stored level.
 */
package com.lansaren.android.ui.case_details

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.model.case_details.CaseDetailsItem
import com.lansaren.android.model.user.Level

interface CaseDetailsContract {
    interface CaseDetailsView {
        fun showError(errorObject: ErrorObject)

        fun showLoadError(errorObject: ErrorObject)

        fun showLoading(): Unit?

        fun hideLoading(): Unit?

        fun showCaseDetails(caseDetailsList: ArrayList<CaseDetailsItem>, title : String)

        fun showCaseDetail(caseDetail: CaseDetailsItem?)
    }

    interface CaseDetailsPresenter : Refreshable {
        fun openCase(id: Int)

        fun loadCase(id: Int)

        fun getLevel(): Level?
    }
}
