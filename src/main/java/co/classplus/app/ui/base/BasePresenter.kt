/*
 * Base for screen presenters: it holds the attached view, the shared DataManager, the schedulers
 * and the CompositeDisposable that owns the presenter's subscriptions. A failing call goes to
 * handleError, which stores its bundle and tag; retry later passes them to retryFailedApi, which
 * subclasses override to reissue that call.
 */
package co.classplus.app.ui.base

import android.os.Bundle
import co.classplus.app.data.network.retrofit.RetrofitException
import data.DataManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import rx.SchedulerProvider

open class BasePresenter<V : BaseView>(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) {
    private var view: V? = null
    private var failedBundle: Bundle? = null
    private var failedTag: String? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        // Disposing the bag cancels pending calls, and a disposed CompositeDisposable disposes
        // anything added later, so subscriptions added after detaching are cancelled at once.
        compositeDisposable.dispose()
        view = null
    }

    fun isViewAttached(): Boolean = view != null

    fun getView(): V = view!!

    fun getDataManager(): DataManager = dataManager

    fun getSchedulerProvider(): SchedulerProvider = schedulerProvider

    fun getCompositeDisposable(): CompositeDisposable = compositeDisposable

    /** Shows the error and keeps the failed call's bundle and tag for retry(). */
    fun handleError(error: RetrofitException?, bundle: Bundle?, tag: String?) {
        failedBundle = bundle
        failedTag = tag
        view?.showError(error?.message ?: "Something went wrong")
    }

    /** The view's retry: replays the call that failed last. */
    fun retry() {
        retryFailedApi(failedBundle, failedTag)
    }

    open fun retryFailedApi(bundle: Bundle?, apiTag: String?) {}
}
