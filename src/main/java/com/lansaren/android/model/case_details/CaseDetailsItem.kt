package com.lansaren.android.model.case_details

/**
 * A row of the case details list.
 */
interface CaseDetailsItem
