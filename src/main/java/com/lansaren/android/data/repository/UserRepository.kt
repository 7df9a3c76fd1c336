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

/**
 * Each method delegates to exactly one store: the remote api, preferences or the local database.
 */
class UserRepository(context: Context) {

    private val api = ViewUtils.getProvider(context).api
    private val preferences = ViewUtils.getProvider(context).preferences
    private val database = ViewUtils.getProvider(context).localUserRepository

    fun saveAuthResponse(authResponse: AuthResponse) {
        preferences.saveAuthResponse(authResponse)
    }

    /**
     * Clears only the preferences session; the cached database user stays until clearCache.
     */
    fun clearAuth() {
        preferences.clearSession()
    }

    fun bindAccount(id: String?): Completable {
        return api.logout(id)
    }

    fun login(
        id: String?,
        type: String?,
        name: String?,
        code: String?
    ): Single<AuthResponse> {
        return api.login(id, type, name, code)
    }

    fun getUser(): Single<User> {
        return api.fetchProfile()
    }

    fun updateAvatar(avatar: String): Single<User> {
        return api.uploadAvatar(avatar)
    }

    fun loadCount(): Single<CountResponse> {
        return api.redeemPoints()
    }

    fun updateTradeUrl(tradeUrl: String): Completable {
        return api.changeTradeUrl(tradeUrl)
    }

    /**
     * Reads preferences only and makes no network call.
     */
    fun getStoredToken(): String? {
        return preferences.getToken()
    }

    fun bindChannel(channelId: String): Completable {
        return api.registerPush(channelId)
    }

    /**
     * Shares the FCM registration id entry with saveChannelId, and clearPreferences empties it.
     */
    fun getStoredUserId(): String? {
        return preferences.getFcmRegistrationId()
    }

    fun saveChannelId(channelId: String) {
        preferences.setFcmRegistrationId(channelId)
    }

    fun clearPreferences() {
        preferences.clearFcmRegistrationId()
    }

    fun redeemCode(code: String): Single<CountResponse> {
        return api.sendCode(code)
    }

    /**
     * Paired with saveCounter; both use the preferences user-id entry.
     */
    fun getCounter(): Int {
        return preferences.getUserId()
    }

    /**
     * Paired with saveLimit; both use the user-points entry.
     */
    fun getLimit(): Int {
        return preferences.getUserPoints()
    }

    fun getLevel(): Level? {
        return database.loadLevel()
    }

    fun saveLevel(level: Level) {
        database.saveLevel(level)
    }

    fun saveUser(user: User) {
        database.saveUser(user)
    }

    fun saveFlag(flag: Boolean) {
        preferences.setRateAppShown(flag)
    }

    fun saveCounter(count: Int) {
        preferences.setUserId(count)
    }

    fun saveLimit(limit: Int) {
        preferences.setUserPoints(limit)
    }

    /**
     * Clears local database user data only; preferences and the token are untouched.
     */
    fun clearCache() {
        database.clearUserData()
    }

    /**
     * Returns the full Retrofit Response, so headers and status stay readable, unlike getUser.
     */
    fun refreshUser(): Single<Response<User>> {
        return api.fetchProfileWithHeaders()
    }

    fun loadItems(): Single<ItemListResponse> {
        return api.fetchUserCodes()
    }

    fun loadUsers(): Single<UserListResponse> {
        return api.fetchInvitedUsers()
    }

    fun getFlag(): Boolean {
        return preferences.isRateAppShown()
    }

    /**
     * Reads the session counter that resetSettings increments.
     */
    fun getStoredLimit(): Int {
        return preferences.getSessionCounter()
    }

    fun resetSettings() {
        preferences.incrementSessionCounter()
    }
}
