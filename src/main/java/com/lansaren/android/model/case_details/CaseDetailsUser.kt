/*
 * Case-details entry with nickname, avatar URL and a Level that defaults to new Level().
 */
package com.lansaren.android.model.case_details

import com.lansaren.android.model.user.Level

class CaseDetailsUser : CaseDetailsItem, CaseDetailsLevelDetail {
    var nickname: String = ""
    var avatarUrl: String = ""
    override var level: Level = Level()
}
