package com.lansaren.android.model.enter_code

/**
 * The header row of the enter-code list; showLabel shows the "Your codes" label above the codes.
 */
class EnterCodeModel(var showLabel: Boolean = false)
