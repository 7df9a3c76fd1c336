/*
 * Loads a case's details and opens a case through CaseRepository on an IO thread, then delivers
 * the results to the view on the main thread. Both requests call showLoading first and hide it in
 * doFinally. Each subscription is added to one CompositeDisposable, and refresh clears it. A
 * successful open stores the returned points in UserRepository, and for level rewards it also
 * stores the level, which getLevel reads back.
 */
package com.lansaren.android.ui.case_details

import com.lansaren.android.data.api.error.ErrorMapper
import com.lansaren.android.data.api.response.CaseListResponse
import com.lansaren.android.data.api.response.CaseOpenResponse
import com.lansaren.android.data.repository.CaseRepository
import com.lansaren.android.data.repository.UserRepository
import com.lansaren.android.model.case_details.CaseDetailsLevelDetail
import com.lansaren.android.model.user.Level
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class CaseDetailsPresenter(
    val view: CaseDetailsContract.CaseDetailsView,
    private val casesRepository: CaseRepository,
    val userRepository: UserRepository
) : CaseDetailsContract.CaseDetailsPresenter {
    /**
     * Holds every subscription made by loadCase and openCase, so refresh can cancel them together.
     */
    private val disposables = CompositeDisposable()

    override fun loadCase(id: Int) {

        view.showLoading()
        casesRepository
            .loadCaseDetails(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally runs after onSuccess or onError, and also when refresh disposes the
                // request, so the loading indicator is hidden in each of these cases.
                view.hideLoading()
            }
            .subscribeWith(object : DisposableSingleObserver<CaseListResponse>() {

                override fun onSuccess(caseDetailsResponse: CaseListResponse) {
                    // The response's items and label go to the view together, as they arrived.
                    view.showCaseDetails(caseDetailsResponse.items, caseDetailsResponse.label)

                }

                override fun onError(e: Throwable) {
                    // A failed load goes to showError, while a failed open goes to showLoadError.
                    // Both receive the same ErrorMapper conversion.
                    view.showError(ErrorMapper.toErrorObject(e))
                }

            })
            .addTo(disposables)
    }

    override fun openCase(id: Int) {

        view.showLoading()
        casesRepository
            .openCase(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideLoading() }
            .subscribeWith(object : DisposableSingleObserver<CaseOpenResponse>() {

                override fun onSuccess(openCaseResponse: CaseOpenResponse) {
                    // The returned points are stored before the reward is shown, on every
                    // successful open.
                    userRepository.savePoints(openCaseResponse.points)
                    view.showCaseDetail(openCaseResponse.reward)
                    // Only level-up rewards carry a level to store
                    (openCaseResponse.reward as? CaseDetailsLevelDetail)?.level?.let {
                        saveLevel(it)
                    }
                }

                override fun onError(e: Throwable) {
                    // A failed open stores no points or level, so the user data stays as it was.
                    view.showLoadError(ErrorMapper.toErrorObject(e))
                }
            })
            .addTo(disposables)
    }

    /**
     * Passes the level straight to UserRepository. A level reward in openCase stores its level
     * through this method.
     */
    fun saveLevel(level: Level) {
        userRepository.saveLevel(level)
    }

    /**
     * Returns whatever UserRepository holds. The type allows null.
     */
    override fun getLevel(): Level? {
        return userRepository.getLevel()
    }

    override fun refresh() {
        // Cancels in-flight requests; their onSuccess and onError no longer reach the view. clear()
        // keeps the container usable, so later loadCase and openCase calls still deliver.
        disposables.clear()
    }

}
