/*
 * Wraps PreferenceStore with typed getters and setters for the auth token, FCM registration id,
 * user id and points, the rate prompt flag and a session counter, each keyed by a string resource.
 * Writes pass the resource id, while removals first resolve the key text with getString. Clearing
 * a session removes the token, FCM id, user id and points, but keeps the session counter and the
 * rate prompt flag.
 */
package com.lansaren.android.data.preferences

import android.content.Context
import com.pubgskins.android.R
import com.lansaren.android.data.api.response.AuthResponse
import com.lansaren.android.util.PreferenceStore

class AppPreferences(context: Context) {

    private val appContext = context

    init {
        // When the stored counter reads -1, one increment turns it into 0; any other value is left
        // as it is.
        if (getSessionCounter() == -1) incrementSessionCounter()
    }

    /**
     * Saves the user token
     *
     * @param authResponse fetched auth response holding the user token
     */
    fun saveAuthResponse(authResponse: AuthResponse) {
        PreferenceStore.put(appContext, R.string.token_key, authResponse.token)
    }

    fun getToken() = PreferenceStore.getString(appContext, R.string.token_key)

    /**
     * Reset all data preferences associated with user
     */
    fun clearSession() {
        PreferenceStore.remove(appContext, appContext.getString(R.string.token_key))
        PreferenceStore.remove(
            appContext,
            appContext.getString(R.string.key_fcm_registration_id)
        )
        PreferenceStore.remove(appContext, appContext.getString(R.string.user_id))
        PreferenceStore.remove(appContext, appContext.getString(R.string.user_points))
    }

    fun getFcmRegistrationId() =
        PreferenceStore.getString(appContext, R.string.key_fcm_registration_id)

    fun setFcmRegistrationId(registrationId: String) {
        PreferenceStore.put(appContext, R.string.key_fcm_registration_id, registrationId)
    }

    fun clearFcmRegistrationId() {
        PreferenceStore.remove(appContext, appContext.getString(R.string.key_fcm_registration_id))
    }

    fun setUserId(userId: Int) {
        PreferenceStore.put(appContext, R.string.user_id, userId)
    }

    fun getUserId() = PreferenceStore.getInt(appContext, R.string.user_id)

    fun setUserPoints(userPoints: Int) {
        PreferenceStore.put(appContext, R.string.user_points, userPoints)
    }

    fun getUserPoints() = PreferenceStore.getInt(appContext, R.string.user_points)

    fun setRatePromptEnabled(enabled: Boolean) {
        PreferenceStore.put(appContext, R.string.is_rate_app_show, enabled)
    }

    fun isRatePromptEnabled() = PreferenceStore.getBoolean(appContext, R.string.is_rate_app_show, true)

    fun getSessionCounter(): Int = PreferenceStore.getInt(appContext, R.string.session_counter)

    fun incrementSessionCounter() {
        // The new value is the stored one plus one, so a counter at 4 is saved as 5.
        val counter = getSessionCounter() + 1
        PreferenceStore.put(appContext, R.string.session_counter, counter)
    }
}
