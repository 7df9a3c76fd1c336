/*
 * Runs the login request for the auth screen. The credentials go to the repository on an IO
 * thread, and the result comes back on the main thread to drive the view: progress is hidden, then
 * either the response is saved and code entry opens, or a mapped error is shown. Pending requests
 * are held so refresh can drop them.
 */
package com.lansaren.android.ui.auth

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.response.AuthResponse
import com.lansaren.android.data.auth.AccountCredentials
import com.lansaren.android.data.repository.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class LoginPresenter(
        val repository: UserRepository,
        val view: AuthCallbacks.AuthView)
    : AuthCallbacks.AuthSession {

    /**
     * Holds each pending login subscription so refresh can dispose them together; clear, unlike
     * dispose, leaves it usable for later logins.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    fun login(credentials: AccountCredentials) {
        view.showProgress()
        disposables += repository.login(credentials.facebookToken, credentials.vkToken, credentials.steamId, credentials.email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AuthResponse>() {
                    override fun onSuccess(authResponse: AuthResponse) {
                        view.hideProgress()
                        // The response is stored before the view is sent on to code entry.
                        repository.saveAuthResponse(authResponse)
                        view.openEnterCode()
                    }

                    override fun onError(e: Throwable) {
                        view.hideProgress()
                        view.showError(ErrorMapper.toErrorObject(e))
                    }
                })
    }

    override fun refresh() {
        // This disposes a login still in flight, so neither onSuccess nor onError reaches the view
        // afterwards.
        disposables.clear()
    }
}
