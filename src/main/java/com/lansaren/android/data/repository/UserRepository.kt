/*
 * Gathers user-related calls over three sources from the provider. The remote api serves login,
 * profile, points, codes, invites and push, and preferences hold the token, user id, points, FCM
 * id, rate prompt flag and session counter. A local store keeps the user and level. Network
 * methods return the api's Single or Completable unchanged, while the others read or write at
 * once.
 */
package com.lansaren.android.data.repository

import android.content.Context
import com.lansaren.android.data.api.response.AuthResponse
import com.lansaren.android.data.api.response.CountResponse
import com.lansaren.android.data.api.response.ItemListResponse
import com.lansaren.android.data.api.response.UserListResponse
import com.lansaren.android.model.user.Level
import com.lansaren.android.model.user.User
import com.lansaren.android.util.ViewUtils
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response

class UserRepository(context: Context) {

    /**
     * Each of the three fields calls getProvider again, and all three are resolved once, at
     * construction.
     */
    private val api = ViewUtils.getProvider(context).api
    private val preferences = ViewUtils.getProvider(context).preferences
    private val database = ViewUtils.getProvider(context).localUserRepository

    /**
     * login only returns the AuthResponse, so callers must pass it here to persist it.
     */
    fun saveAuthResponse(authResponse: AuthResponse) {
        preferences.saveAuthResponse(authResponse)
    }

    fun clearAuth() {
        preferences.clearSession()
    }

    /**
     * pushToken is nullable and is passed to the api as given.
     */
    fun logout(pushToken: String?): Completable {
        return api.logout(pushToken)
    }

    /**
     * All four credentials are nullable and forwarded together, and the caller chooses which ones
     * to fill.
     */
    fun login(
        facebookToken: String?,
        vkToken: String?,
        steamId: String?,
        email: String?
    ): Single<AuthResponse> {
        return api.login(facebookToken, vkToken, steamId, email)
    }

    fun getUser(): Single<User> {
        return api.fetchProfile()
    }

    fun updateAvatar(avatar: String): Single<User> {
        return api.uploadAvatar(avatar)
    }

    fun claimDailyPoints(): Single<CountResponse> {
        return api.redeemPoints()
    }

    fun updateTradeUrl(tradeUrl: String): Completable {
        return api.changeTradeUrl(tradeUrl)
    }

    fun getStoredToken(): String? {
        return preferences.getToken()
    }

    fun registerPush(pushToken: String): Completable {
        return api.registerPush(pushToken)
    }

    /**
     * Shares the FCM registration id entry with saveFcmRegistrationId, and
     * clearFcmRegistrationId empties it.
     */
    fun getFcmRegistrationId(): String? {
        return preferences.getFcmRegistrationId()
    }

    fun saveFcmRegistrationId(registrationId: String) {
        preferences.setFcmRegistrationId(registrationId)
    }

    fun clearFcmRegistrationId() {
        preferences.clearFcmRegistrationId()
    }

    fun redeemCode(code: String): Single<CountResponse> {
        return api.sendCode(code)
    }

    /**
     * Paired with saveUserId; both use the preferences user-id entry.
     */
    fun getUserId(): Int {
        return preferences.getUserId()
    }

    /**
     * Paired with savePoints; both use the user-points entry.
     */
    fun getPoints(): Int {
        return preferences.getUserPoints()
    }

    /**
     * Level and user are kept in the local store, not in preferences.
     */
    fun getLevel(): Level? {
        return database.loadLevel()
    }

    fun saveLevel(level: Level) {
        database.saveLevel(level)
    }

    fun saveUser(user: User) {
        database.saveUser(user)
    }

    /**
     * Stored in preferences and read back by isRatePromptEnabled.
     */
    fun setRatePromptEnabled(enabled: Boolean) {
        preferences.setRatePromptEnabled(enabled)
    }

    fun saveUserId(userId: Int) {
        preferences.setUserId(userId)
    }

    fun savePoints(points: Int) {
        preferences.setUserPoints(points)
    }

    /**
     * Clears only the local store and leaves preferences alone; clearAuth handles the session
     * there.
     */
    fun clearCache() {
        database.clearUserData()
    }

    /**
     * Unlike getUser, the reply is wrapped in a retrofit Response, so its headers and status code
     * stay readable.
     */
    fun refreshUser(): Single<Response<User>> {
        return api.fetchProfileWithHeaders()
    }

    fun loadUserCodes(): Single<ItemListResponse> {
        return api.fetchUserCodes()
    }

    fun loadInvitedUsers(): Single<UserListResponse> {
        return api.fetchInvitedUsers()
    }

    fun isRatePromptEnabled(): Boolean {
        return preferences.isRatePromptEnabled()
    }

    /**
     * Reads the session counter that incrementSessionCounter increments.
     */
    fun getSessionCounter(): Int {
        return preferences.getSessionCounter()
    }

    fun incrementSessionCounter() {
        preferences.incrementSessionCounter()
    }
}
