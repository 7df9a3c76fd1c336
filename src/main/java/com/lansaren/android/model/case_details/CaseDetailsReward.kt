package com.lansaren.android.model.case_details

/**
 * An opened-case result that gave the user something (a skin or points), as opposed to an empty
 * one.
 */
interface CaseDetailsReward
