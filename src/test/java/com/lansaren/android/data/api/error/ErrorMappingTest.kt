/*
 * Checks how failures become ErrorObject values in three ways. Real API errors from ApiServer come
 * through the repositories, raw error bodies come through ErrorResponseParser, and bare throwables
 * come through ErrorMapper. errorOf turns a failing Single into its Throwable, so that each case
 * can be mapped and its errorType, message and value compared.
 */
package com.lansaren.android.data.api.error

import android.app.Activity
import com.lansaren.android.TestSupport
import com.lansaren.android.data.api.error.ErrorMapper.ErrorType
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.data.repository.UserRepository
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ErrorMappingTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * onErrorReturn emits the error as the value, so blockingGet returns the Throwable instead of
     * throwing. Mapping success to Any() keeps the types aligned, and a success would then fail
     * the cast.
     */
    private fun errorOf(single: Single<*>): ErrorObject =
        ErrorMapper.toErrorObject(single.map { Any() }.onErrorReturn { it }.blockingGet() as Throwable)

    /**
     * Wraps the body in a Retrofit error response with a JSON media type and a default status of
     * 422, then parses it the way the app does.
     */
    private fun parse(body: String, code: Int = 422): ErrorObject =
        ErrorResponseParser(Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body))).getError()

    @Test
    fun apiErrorsBecomeTheTypesTheScreensBranchOn() {
        TestSupport.startServer()
        val users = UserRepository(app)
        // A new account without an email: the login screen asks for one.
        assertEquals(ErrorType.EMAIL_BLANK, errorOf(users.login("fb-token", null, null, null)).errorType)

        TestSupport.signIn("poor@example.com", points = 20)
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // The account has 20 points and this case costs 50, so the 30 missing points are reported
        // both in value and in the message.
        val bronze = 2 // costs 50 points
        val error = errorOf(CaseRepository(activity).openCase(bronze))
        assertEquals(ErrorType.NO_POINTS, error.errorType)
        assertEquals(30, error.value)
        assertEquals("You need 30 more points to open this case", error.message)

        assertEquals(ErrorType.LOW_LEVEL, errorOf(CaseRepository(activity).openCase(3)).errorType)
        // toSingleDefault lets errorOf take the Completable. A URL that is not a Steam trade link
        // is refused with its own type.
        assertEquals(ErrorType.STEAM_TRADE_URL, errorOf(users.updateTradeUrl("https://example.com").toSingleDefault(0)).errorType)
        val unknownCode = errorOf(users.redeemCode("NO-SUCH-CODE"))
        assertEquals(ErrorType.DEFAULT, unknownCode.errorType)
        assertEquals("This code does not exist", unknownCode.message)
    }

    @Test
    fun parserReadsEachErrorShape() {
        parse("""{"errors":{"low_level":{"message":"Reach level 3","value":3}}}""").run {
            assertEquals(listOf<Any>(ErrorType.LOW_LEVEL, "Reach level 3", 3), listOf(errorType, message, value))
        }
        // A missing value is 0; a plain string is the message; only the first entry counts.
        assertEquals(0, parse("""{"errors":{"no_points":{"message":"m"}}}""").value)
        // The key is matched regardless of case, and only the first entry of errors decides the
        // type and message.
        parse("""{"errors":{"Email_Taken":"taken","email_blank":"blank"}}""").run {
            assertEquals(listOf<Any>(ErrorType.EMAIL_TAKEN, "taken"), listOf(errorType, message))
        }
        // An unknown key inside errors gives DEFAULT. A missing errors object, an empty one or a
        // non-JSON body all give EVERYTHING_ELSE instead.
        assertEquals(ErrorType.DEFAULT, parse("""{"errors":{"teapot":"no"}}""").errorType)
        assertEquals(ErrorType.EVERYTHING_ELSE, parse("""{"message":"no errors object"}""").errorType)
        assertEquals(ErrorType.EVERYTHING_ELSE, parse("""{"errors":{}}""").errorType)
        assertEquals(ErrorType.EVERYTHING_ELSE, parse("Bad Gateway", 502).errorType)
        assertEquals(ErrorMapper.ErrorSubType.DEFAULT, parse("""{"errors":{"email_blank":"b"}}""").errorSubType)
    }

    @Test
    fun mapperSortsThrowables() {
        // A body with no media type is still parsed by its content.
        val http = HttpException(Response.error<Any>(422, ResponseBody.create(null, """{"errors":{"points_taken":"used"}}""")))
        assertEquals(ErrorType.POINTS_TAKEN, ErrorMapper.toErrorObject(http).errorType)
        assertEquals(ErrorType.IO, ErrorMapper.toErrorObject(IOException()).errorType)
        assertEquals(ErrorType.EVERYTHING_ELSE, ErrorMapper.toErrorObject(IllegalStateException()).errorType)
        // For a CompositeException only the first inner exception decides: IO first maps to IO,
        // and anything else first maps to EVERYTHING_ELSE.
        assertEquals(ErrorType.IO, ErrorMapper.toErrorObject(CompositeException(IOException(), IllegalStateException())).errorType)
        assertEquals(ErrorType.EVERYTHING_ELSE, ErrorMapper.toErrorObject(CompositeException(IllegalStateException(), IOException())).errorType)
    }
}
