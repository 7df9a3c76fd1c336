/*
 * Runs the profile screen's server calls (loading the user, logging out and changing the avatar),
 * each subscribed on the io scheduler with results delivered on the main thread. Outcomes go back
 * through the ProfileListener view, and any failure is mapped by ErrorMapper and passed to
 * onApiError. Every subscription joins one CompositeDisposable, so refresh cancels whatever is
 * still pending.
 */
package com.lansaren.android.ui.main.profile

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.user.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ProfilePresenterImpl(val view: ProfileView.ProfileListener,
                           val repository: UserRepository) : ProfileView.ProfileEditor {
    /**
     * Owns every subscription the three calls start. It is only ever cleared and never disposed,
     * so later calls can still add to it.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun loadProfile() {
        // Loads the profile on io and delivers it on the main thread. On success the user, its
        // id and its points are stored before the view is told, so the view sees stored values
        // that already match.
        val disposable = repository.getUser().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after success, after error and also when the subscription is
                    // disposed, so the refresh indicator stops even when refresh cancels the load.
                    view.stopRefreshing()
                }.subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        (repository.saveUser(user))

                        saveUserId(user.userId)
                        savePoints(user.points)
                        view.onUserLoaded(user)
                    }

                    override fun onError(e: Throwable) {
                        view.onApiError(ErrorMapper.toErrorObject(e))
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Logout sends the FCM registration id. Cache and auth are cleared only once the server
     * completes, so a failed logout leaves the local session in place.
     */
    override fun logout() {
        view.showProgress()
        // The FCM token is read on the calling thread before the request is built, not on the io
        // scheduler.
        val fcmToken = repository.getFcmRegistrationId()
        val disposable = repository.logout(fcmToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideLoading()
                }.subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        repository.clearCache()
                        repository.clearAuth()
                        // The view hears of sign-out only after both local stores are cleared.
                        view.onSignOut()
                    }

                    override fun onError(e: Throwable) {
                        view.onApiError(ErrorMapper.toErrorObject(e))
                    }
                })
        disposables.add(disposable)
    }

    override fun changeAvatar(avatarUrl: String) {
        view.showProgress()
        val disposable = repository.updateAvatar(avatarUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideLoading()
                }
                .subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        // A user with no avatarPath yields an empty string, so the view always
                        // receives a non-null path.
                        view.onAvatarChanged(user.avatarPath ?: "")
                    }

                    override fun onError(e: Throwable) {
                        view.onApiError(ErrorMapper.toErrorObject(e))
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Stores the id through the repository, separately from saveUser. loadProfile calls it on each
     * successful load.
     */
    fun saveUserId(userId: Int) {
        repository.saveUserId(userId)
    }

    fun savePoints(points: Int) {
        repository.savePoints(points)
    }

    override fun refresh() {
        // Disposes all pending calls so none of their callbacks reach the view. clear keeps the
        // container usable for later calls.
        disposables.clear()
    }
}
