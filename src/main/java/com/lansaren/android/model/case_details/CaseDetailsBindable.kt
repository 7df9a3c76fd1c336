package com.lansaren.android.model.case_details

/**
 * A view holder of an opened-case result. Only the skin result has a skin to bind.
 */
interface CaseDetailsBindable {
    fun bind(skin: CaseDetailsDrop) {}
}
