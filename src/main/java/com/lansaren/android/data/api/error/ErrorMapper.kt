/*
 * Maps throwables from network calls to ErrorObject values. An HttpException has its error body
 * parsed by ErrorResponseParser, an IO failure maps to ErrorType.IO, and anything else maps to
 * EVERYTHING_ELSE. A CompositeException is judged by its first inner throwable. The nested enums
 * supply the types, and ErrorType.fromName turns an error key from a response body into an
 * ErrorType.
 */
package com.lansaren.android.data.api.error

import io.reactivex.exceptions.CompositeException
import retrofit2.HttpException
import java.io.IOException
import java.net.UnknownHostException

class ErrorMapper {
    companion object {
        /**
         * Order matters: HttpException and CompositeException are checked first. All other
         * throwables fall to the IO or EVERYTHING_ELSE branches, with DEFAULT as the subtype.
         */
        fun toErrorObject(throwable: Throwable): ErrorObject =
            when (throwable) {
                is HttpException -> mapHttpException(throwable)
                is CompositeException -> mapCompositeException(throwable)
                is IOException, is UnknownHostException -> ErrorObject(
                    errorType = ErrorType.IO,
                    errorSubType = ErrorSubType.DEFAULT
                )
                else -> ErrorObject(
                    errorType = ErrorType.EVERYTHING_ELSE,
                    errorSubType = ErrorSubType.DEFAULT
                )
            }

        /**
         * An empty exceptions list skips the loop, so the EVERYTHING_ELSE value set above is
         * returned.
         */
        private fun mapCompositeException(compositeException: CompositeException): ErrorObject {
            var error =
                ErrorObject(errorType = ErrorType.EVERYTHING_ELSE, errorSubType = ErrorSubType.DEFAULT)
            // only the first occurred throwable decides the error type
            for (throwable in compositeException.exceptions) {
                error = when (throwable) {
                    is IOException, is UnknownHostException -> ErrorObject(
                        errorType = ErrorType.IO,
                        errorSubType = ErrorSubType.DEFAULT
                    )
                    else -> ErrorObject(
                        errorType = ErrorType.EVERYTHING_ELSE,
                        errorSubType = ErrorSubType.DEFAULT
                    )
                }
                break
            }
            return error
        }

        private fun mapHttpException(httpException: HttpException): ErrorObject {
            // The type and subtype come from the response body, not from the throwable itself.
            val response = httpException.response()!!
            return ErrorResponseParser(response).getError()
        }
    }

    enum class ErrorSubType(val code: Int) {
        BLANK(422),
        TAKEN(401),
        DEFAULT(666) // default error
        ;
        companion object{
            fun fromCode(code: Int): ErrorSubType {
                return DEFAULT
            }
        }
    }

    enum class ErrorType {
        EMAIL_BLANK,
        EMAIL_TAKEN,
        STEAM_TRADE_URL,
        IO,                 // io exceptions
        EVERYTHING_ELSE,
        NO_POINTS,
        LOW_LEVEL,
        POINTS_TAKEN,
        DEFAULT;            // default error

        companion object {
            /**
             * Matching ignores case, so "email_blank" gives EMAIL_BLANK; a key that names no
             * constant gives DEFAULT.
             */
            fun fromName(type: String): ErrorType {
                for (e in values()) {
                    if (e.name.equals(type, true)) {
                        return e
                    }
                }
                return DEFAULT
            }
        }
    }
}
