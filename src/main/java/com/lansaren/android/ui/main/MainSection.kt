/*
 * Declares five fixed section constants, in declaration order, with no extra data.
 */
package com.lansaren.android.ui.main

enum class MainSection { CASES, HISTORY, PAYMENT_PAGE, INVITE_USERS, PROFILE }
