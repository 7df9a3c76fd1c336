package com.lansaren.android.data.api.error

/**
 * Mutable result of error mapping, in which message and value default to "" and 0.
 */
data class ErrorObject (
    var errorType: ErrorMapper.ErrorType,
    var errorSubType: ErrorMapper.ErrorSubType,
    var message: String = "",
    var value: Int = 0)
