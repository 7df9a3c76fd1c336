/*
 * Loads the invited users from the repository on an IO thread and hands the user list, or the
 * mapped error, to the view on the main thread. Each `start` adds one subscription to a shared
 * `CompositeDisposable`, and `refresh` cancels them all.
 */
package com.lansaren.android.ui.main.invite

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.repository.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class InvitePresenter internal constructor(val view: InviteContract.View,
                                           private val repository: UserRepository) : InviteContract.Presenter {
    override fun start() {
        disposables +=
                repository.loadInvitedUsers()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    view.showInvitedUsers(it.users)
                                },
                                {
                                    view.showError(ErrorMapper.toErrorObject(it))
                                })
    }

    override fun refresh() {
        // Disposes pending subscriptions without starting a new load, so an in-flight result is
        // never delivered after this call.
        disposables.clear()
    }

    private val disposables = CompositeDisposable()

}
