package com.lansaren.android.model.case_details

import com.lansaren.android.model.user.Level

/**
 * An opened-case result that carries the user's level after the opening.
 */
interface CaseDetailsLevelDetail {
    var level: Level
}
