package com.lansaren.android.ui.main

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.user.Level
import com.lansaren.android.model.user.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

// Presents the user's profile and the points redemption flows.
internal class ProfilePresenter(

    // view that shows the profile
    val view: MainContract.View,
    // getting the repository
    val repository: UserRepository) : MainContract.Presenter {

    // List to store the presenter subscriptions
    private val disposables = CompositeDisposable()

    /**
     * Only counts the session through countSession; no network request is made here.
     */
    override fun start() {
        countSession()

    }

    // Method to get the user's points
    override val points: Int get() = repository.getPoints()

    // Method to get current user level
    override val level: Level? get() = repository.getLevel()

    // Method to get the number of sessions
    override val sessionCount: Int get() = repository.getSessionCounter()

    /**
     * Calls repository.incrementSessionCounter(), not repository.refreshUser(), so nothing is fetched.
     */
    fun countSession() {
        repository.incrementSessionCounter()
    }

    /**
     * Reads the repository flag as is, with no check against points or level.
     */
    override fun canAskToRate() = repository.isRatePromptEnabled()

    // Method to load user's new status
    override fun onResume() {
        // calling reload user api and adding the subscription to the disposable
        disposables += repository.refreshUser()
            // on api call subscribe
            .subscribeOn(Schedulers.io())
            // callback to be called on main thread
            .observeOn(AndroidSchedulers.mainThread())
            // attaching available callbacks
            .subscribe({
                // on success
                response ->
                // getting the user data
                val user = response.body()
                // checking the response has a body
                if (user != null) {
                    // saving the updated data
                    repository.saveUser(user)
                    // storing the user's points
                    savePoints(user.points)
                    // Reached only with a non-null body; the user is saved and its points stored
                    // before success is checked, so an unsuccessful response with a body still
                    // updates stored data. A null body shows nothing, not even an
                    // error.
                    when {
                        // request is successful
                        response.isSuccessful -> applyResponse(response, user)
                        // is not successful
                        !response.isSuccessful -> view.showError(ErrorMapper.toErrorObject(Exception()))
                    }
                }
                // on error
            }, { throwable ->
                // show the standard error
                view.showError(ErrorMapper.toErrorObject(throwable))
            })
    }

    // Method to indicate the user wants to claim his
    // points
    override fun claimDailyPoints() {
        // repository to load user's free point, adding the subscription to the disposable
        disposables += repository.claimDailyPoints()
                // subscribing to the result
                .subscribeOn(Schedulers.io())
                // callbacks on the main thread
                .observeOn(AndroidSchedulers.mainThread())
                // handling free point response
                .subscribe({
                    // on success
                   freePointsResponse ->
                    // show points claimed
                    view.onPointsClaimed(freePointsResponse.count)
                    // on error
                }, { throwable ->
                    // retrieving the correct error
                    view.showError(ErrorMapper.toErrorObject(throwable))
                })
    }

    // Method to load the user's points balance
    override fun reloadPoints() {
        // loading user, adding everything to the disposables
        disposables += repository.getUser()
                // subscribe to the result
                .subscribeOn(Schedulers.io())
                // add observer
                .observeOn(AndroidSchedulers.mainThread())
                // handling the result
                .subscribe({
                    // when response is available
                    response ->
                    // check if user has points
                    val hasPoints = response.dailyPoints > 0
                    // if true show the user's point
                    if (hasPoints) view.onPointsCollected(response.dailyPoints)
                    // else we have no points for the user
                    else if (!hasPoints) view.showError(ErrorMapper.toErrorObject(Exception("No points")))
                    // when error occurs
                }, { throwable ->
                    view.showError(ErrorMapper.toErrorObject(throwable))
                })
            }
    // Method to store the user's points
    fun savePoints(points: Int) {
        // Writes the points passed in to the repository.
        repository.savePoints(points)
    }

    /**
     * The user is always shown first; the header only decides what is shown after it.
     */
    private fun applyResponse(response: Response<User>, user: User) {

        view.onUserLoaded(user)

        // OkHttp header lookup ignores case, so "API-Version" matches too.
        val apiVersion = response.headers()["api-version"]

        if (apiVersion != null) {
            // A non-numeric header throws NumberFormatException here. For example "3" asks for an
            // update and "2" falls through to the daily points check.
            if (apiVersion.toInt() > 2) {
                view.showUpdateAppDialog()
            } else {
                // Zero daily points show nothing extra; a missing header skips both branches.
                if (user.dailyPoints != 0) {
                    view.onDailyPointsReceived(user.dailyPoints)
                }
            }
        }
    }

    /**
     * clear() disposes current subscriptions but keeps the container usable, so later loads can
     * still be added.
     */
    override fun refresh() {
        // cleaning the subscriptions
        disposables.clear()
    }
}
