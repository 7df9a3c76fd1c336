/*
 * Runs the app's repositories against ApiServer so that each response body is parsed into the
 * app's models and then checked field by field. setUp returns the server to its seeded state
 * before each test. Tests that need a token sign in through TestSupport. Tests then change the
 * server-side Account, or add cases and codes, before they call a repository and block on its Rx
 * result. One test checks Pagination on its own, with no request.
 */
package com.lansaren.android.data.api

import android.app.Activity
import com.lansaren.android.TestSupport
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.data.repository.PurchaseRepository
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.trade_offer.TradeOfferItem
import com.lansaren.android.model.trade_offer.TradeOfferStatus
import com.lansaren.android.model.reward.RewardDetail
import com.lansaren.android.model.reward.RewardEntry
import com.lansaren.android.model.reward.RewardItem
import com.lansaren.android.model.case_details.CaseDetailsDrop
import com.lansaren.android.model.case_details.CaseDetailsHeader
import com.lansaren.android.model.case_details.CaseDetailsName
import com.lansaren.android.model.case_details.CaseDetailsPUBGSkin
import com.lansaren.android.model.case_details.CaseDetailsPrice
import com.lansaren.android.model.case_details.CaseDetailsRank
import com.lansaren.android.model.case_details.CaseDetailsStats
import com.lansaren.android.model.case_details.CaseDetailsUser
import com.lansaren.android.model.case_details.QualityGrade
import com.lansaren.android.model.pagination.Pagination
import com.lansaren.server.ApiServer
import com.lansaren.server.Reward
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Each deserializer on the bodies the API stand-in sends, through the repositories.
 */
@RunWith(RobolectricTestRunner::class)
class ApiParsingTest {

    private val app = RuntimeEnvironment.getApplication()
    private val users by lazy { UserRepository(app) }
    /**
     * CaseRepository takes an Activity, so a bare created Activity is built for it. lazy defers
     * both until a test first touches cases, so tests that never load cases build neither.
     */
    private val cases by lazy { CaseRepository(Robolectric.buildActivity(Activity::class.java).create().get()) }

    /**
     * Runs before every test, so no accounts, cases or codes from an earlier test remain.
     */
    @Before
    fun setUp() = TestSupport.startServer()

    @Test
    fun loginFindsTheAccountOfASocialToken() {
        // The first login with this token and an email creates the account. The second login with
        // the same token and no email must resolve to the same account and return the same token.
        val first = users.login(null, "vk-token", null, "vk@example.com").blockingGet().token
        assertEquals("vk@example.com", ApiServer.account(first)!!.email)
        assertEquals(first, users.login(null, "vk-token", null, null).blockingGet().token)
    }

    @Test
    fun profileIsReadIntoUser() {
        val account = TestSupport.signIn("ann@example.com", points = 70)
        // Edits to the Account after sign-in appear in the next profile read, which shows that the
        // profile is built from the account at request time.
        account.tradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=1&token=a"
        account.level = 2
        val response = users.refreshUser().blockingGet()
        // The Retrofit Response wrapper is kept so that the api-version header can be checked next
        // to the parsed User.
        assertEquals("2", response.headers()["api-version"])
        val user = response.body()!!
        assertEquals(listOf<Any?>(account.id, "ann", 70, account.avatar, account.tradeUrl, account.referralCode),
            listOf(user.userId, user.name, user.points, user.avatarPath, user.tradeUrl, user.referralCode))
        // Daily points ready now: their amount and no waiting time.
        assertEquals(ApiServer.DAILY_POINTS, user.dailyPoints)
        assertNull(user.dailyPointsAvailableIn)
        assertEquals(listOf(2, 0, 200), user.level!!.run { listOf(value, currentExperience, maxExperience) })

        // Claiming returns the granted count. The next read shows nothing left to claim and a wait
        // given in seconds that is over 23 * 3600 = 82800.
        assertEquals(ApiServer.DAILY_POINTS, users.claimDailyPoints().blockingGet().count)
        val later = users.getUser().blockingGet()
        assertEquals(0, later.dailyPoints)
        assertTrue(later.dailyPointsAvailableIn!! > 23 * 3600)
    }

    @Test
    fun casePagesCarryTheirPagination() {
        TestSupport.signIn()
        // The 4 seeded cases plus 8 extras make 12. With 10 per page, page one holds the seeded
        // cases and Extra 0 to 5, and page two holds Extra 6 and Extra 7.
        repeat(8) { ApiServer.addCase("Extra $it", 10, listOf(Reward.empty())) }
        // The first page is asked for as page 0.
        val (first, firstPage) = cases.loadCases(0).blockingGet()
        assertEquals(10, first.size)
        // Although page 0 was requested, the response reports page 1 with next page 2. On the
        // second page a nextPage of 0 marks the end.
        assertEquals(listOf(1, 2), listOf(firstPage.page, firstPage.nextPage))
        val starter = first[0] as TradeOfferItem
        // The seeded starter case is free and has an expiresAt of 0.
        assertEquals(listOf<Any?>(1, 0, "Starter case", "cases/starter_case.png", "Open for free", 0L),
            listOf(starter.id, starter.points, starter.name, starter.imagePath, starter.actionText, starter.expiresAt))

        val (second, secondPage) = cases.loadCases(firstPage.nextPage).blockingGet()
        assertEquals(listOf("Extra 6", "Extra 7"), second.map { (it as TradeOfferItem).name })
        assertEquals(listOf(2, 0), listOf(secondPage.page, secondPage.nextPage))
    }

    @Test
    fun paginationAsksForMoreOnceAtTheLastRow() {
        // shouldLoadMore answers true only when the position is the last row: 9 of 10 triggers it,
        // and 8 does not.
        val pagination = Pagination(1, 2)
        assertFalse(pagination.shouldLoadMore(8, 10))
        assertTrue(pagination.shouldLoadMore(9, 10))
        // The same call again gives false, because this Pagination already asked once. A
        // Pagination whose next page is 0 never asks.
        assertFalse(pagination.shouldLoadMore(9, 10))
        assertFalse(Pagination(2, 0).shouldLoadMore(9, 10))
    }

    @Test
    fun caseDetailsListImagePriceAndRewards() {
        TestSupport.signIn()
        // The name image and the price row come before one row per reward, so the three rewards
        // give five rows, taken apart in order below.
        val case = ApiServer.addCase("Mixed", 40, listOf(Reward.item("Cap"), Reward.points(5, 9), Reward.empty()))
        val details = cases.loadCaseDetails(case.id).blockingGet()
        assertEquals("Mixed", details.label)
        val (image, price, skin, points, empty) = details.items
        assertEquals(case.image, (image as CaseDetailsName).imagePath)
        price as CaseDetailsPrice
        assertEquals(listOf<Any?>(case.id, 40, "Open for 40 points"), listOf(price.caseId, price.points, price.actionName))
        skin as CaseDetailsPUBGSkin
        assertEquals(listOf("Cap", "skins/cap.png"), listOf(skin.skinName, skin.imagePath))
        points as CaseDetailsStats
        assertEquals(listOf(5, 9), listOf(points.minPoints, points.maxPoints))
        // An empty reward is shown as a header row with a consolation subtitle.
        assertEquals("Better luck next time", (empty as CaseDetailsHeader).subtitle)
    }

    @Test
    fun openedCasesAndHistory() {
        // Balance trace: 300 minus 100 for the skin case gives 200. Minus 50 and plus 7 for the
        // points case gives 157. The free empty case plus a 20-point level bonus gives 177.
        val account = TestSupport.signIn("win@example.com", points = 300)
        val skinCase = ApiServer.addCase("Skin", 100, listOf(Reward.item("Helmet", slot = "Head", quality = "covert", exterior = "Worn")))
        val pointsCase = ApiServer.addCase("Points", 50, listOf(Reward.points(7, 7)))
        val emptyCase = ApiServer.addCase("Empty", 0, listOf(Reward.empty()))

        val drop = cases.openCase(skinCase.id).blockingGet()
        assertEquals(200, drop.points)
        (drop.reward as CaseDetailsDrop).run {
            assertEquals(listOf<Any?>("Helmet", "skins/helmet.png", "win@example.com", "Head", QualityGrade.COVERT, "Worn"),
                listOf(skinName, imagePath, email, slot, quality, exterior))
            // The first open from 0 experience leaves level 1 with 20 xp, and the change is also
            // reported as 20.
            assertEquals(listOf(1, 20, 20), listOf(level.value, level.currentExperience, level.experienceChanged))
        }

        val points = cases.openCase(pointsCase.id).blockingGet()
        assertEquals(7, (points.reward as CaseDetailsRank).amount)
        assertEquals(157, points.points)

        // Enough experience for the next level: the level's bonus points come with it.
        account.experience = 95
        // Setting experience to 95 puts the account near the threshold, so this open moves it to
        // level 2 with 5 xp carried over.
        val empty = cases.openCase(emptyCase.id).blockingGet()
        (empty.reward as CaseDetailsUser).level.run {
            assertEquals(listOf(2, 5, 200, 20), listOf(value, currentExperience, maxExperience, bonusPoints))
        }
        assertEquals(177, empty.points)

        // History is newest first: the empty-case entry, then the 7 points, then the skin.
        val (history, page) = cases.loadHistory(1).blockingGet()
        assertEquals(listOf(1, 0), listOf(page.page, page.nextPage))
        assertTrue(history[0] is RewardEntry)
        assertEquals(7, (history[1] as RewardItem).amount)
        (history[2] as RewardDetail).run {
            // A won skin is recorded as sent to the account's email with status CHECK_EMAIL, and
            // the status is compared as its ordinal.
            assertEquals(listOf<Any?>("Helmet", "skins/helmet.png", "Sent to win@example.com", TradeOfferStatus.CHECK_EMAIL.ordinal),
                listOf(skinName, imagePath, statusText, status))
            assertTrue(awardedAt > 0)
        }

        // Only the skin win shows among winners. Its name, like the profile name earlier, is the
        // part of the email before the @.
        val winner = cases.loadWinners().blockingGet().entries.single()
        assertEquals(listOf("win", "skins/helmet.png"), listOf(winner.name, winner.imagePath))
    }

    @Test
    fun codesInvitesPurchasesAndAds() {
        val inviter = ApiServer.createUser("host@example.com", firstName = "Host", lastName = "One")
        ApiServer.addPromoCode("SPRING", 25)
        val guest = TestSupport.signIn("guest@example.com")
        // Codes match regardless of letter case: "spring" redeems the SPRING promo.
        assertEquals(25, users.redeemCode("spring").blockingGet().count)
        assertEquals(ApiServer.INVITE_POINTS, users.redeemCode(inviter.referralCode).blockingGet().count)
        val codes = users.loadUserCodes().blockingGet().items
        // The most recently redeemed code comes first, so the invite code comes before the promo
        // code.
        assertEquals(listOf("Invite code", "Promo code"), codes.map { it.region })
        assertEquals(listOf(ApiServer.INVITE_POINTS, 25), codes.map { it.theme })
        assertEquals("SPRING", codes[1].language)

        val purchases = PurchaseRepository(app)
        assertEquals(100, purchases.purchaseProduct("points_100", "receipt-1").blockingGet().points)
        assertEquals(ApiServer.AD_POINTS, purchases.addPointsForWatchedAds().blockingGet())
        // Every grant lands on the Account object the test holds: the 25 promo points, the invite
        // points, 100 bought points and the ad points.
        assertEquals(25 + ApiServer.INVITE_POINTS + 100 + ApiServer.AD_POINTS, guest.points)

        assertEquals(0, users.loadInvitedUsers().blockingGet().users.size)
        // Re-signing as the inviter switches the stored token, so the same repository now lists
        // the guest, at level 1, with the invite points credited.
        TestSupport.signIn(account = inviter)
        val invitedUser = users.loadInvitedUsers().blockingGet().users.single()
        assertEquals(listOf<Any>("guest", "avatars/default.png", 1, ApiServer.INVITE_POINTS),
            listOf(invitedUser.name, invitedUser.avatarPath, invitedUser.level, invitedUser.points))
    }
}
