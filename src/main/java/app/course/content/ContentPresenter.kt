/*
 * Loads a folder's contents one page at a time on the I/O scheduler and hands each page to the
 * ContentView on the UI scheduler. Offset, loading and more-items state carry over between calls.
 * A new listing starts with resetPaging and an optional search query, then fetchContents, while
 * hasMoreItems tells whether another page may exist. Analytics and progress events go out through
 * send as fire-and-forget maps; download bookkeeping passes straight to the DataManager.
 */
package app.course.content

import android.util.Log
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import rx.SchedulerProvider
import javax.inject.Inject

/** Loads a folder page by page (offset and limit), with an optional search, and sends content events. */
class ContentPresenter<V : ContentView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Number of items already received, used as the offset of the next page request.
     */
    private var offset = 0
    /**
     * True while a page request is in flight; fetchContents ignores calls until it is cleared.
     */
    private var loading = false
    /**
     * Turns false once a page comes back shorter than PAGE_SIZE.
     */
    private var moreItems = true
    /**
     * Sent with every page request. Setting it does not reset the offset, so a new search starts
     * at offset 0 only after resetPaging.
     */
    private var query: String? = null
    private var pageLoad: Disposable? = null

    fun isTutor(): Boolean = getDataManager().isTutor()

    fun isStudent(): Boolean = !isTutor()

    fun isLoading(): Boolean = loading

    fun hasMoreItems(): Boolean = moreItems

    fun dataManager(): DataManager = getDataManager()

    fun setSearchQuery(searchQuery: String?) {
        query = searchQuery
    }

    fun searchQuery(): String? = query

    /** Starts over from the first page, dropping a page still on its way. */
    fun resetPaging() {
        // Disposing stops the pending page's callbacks, so a late old page cannot advance the
        // reset offset.
        pageLoad?.dispose()
        offset = 0
        // Cleared here because the disposed request never reaches the callbacks that would clear
        // it.
        loading = false
        moreItems = true
    }

    fun fetchContents(folderId: Int, courseId: Int?, freeContentId: Int) {
        if (loading) return
        loading = true
        getView().showRefreshing()
        pageLoad = getDataManager().getContents(courseId, folderId, offset, PAGE_SIZE, query, freeContentId)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                loading = false
                // A null data or list counts as 0 items. With PAGE_SIZE 20, pages of 20 then 7
                // move the offset to 20 then 27, and the short page ends paging.
                val size = it.data?.contentList?.size ?: 0
                offset += size
                moreItems = size == PAGE_SIZE
                // State is updated before this check, so paging stays right even if the view went
                // away meanwhile.
                if (!isViewAttached()) return@subscribe
                getView().hideRefreshing()
                getView().onContentsLoaded(it.data)
            }, {
                // The offset stays unchanged on error, so the next fetch asks for the same page
                // again.
                loading = false
                if (!isViewAttached()) return@subscribe
                getView().hideRefreshing()
                // Errors that are not a RetrofitException reach handleError as null.
                handleError(it as? RetrofitException, null, null)
            })
        // Kept in the shared CompositeDisposable alongside the event sends.
        getCompositeDisposable().add(pageLoad!!)
    }

    fun logContentEvent(
        eventId: Int, courseId: Int, isPurchased: Boolean, folderId: Int?, contentId: Int, contentType: Int,
        source: String?, sourceId: String?
    ) = send(
        mapOf(
            "event" to "content_event", "eventId" to eventId, "courseId" to courseId, "isPurchased" to isPurchased,
            "folderId" to folderId, "contentId" to contentId, "contentType" to contentType, "source" to source, "sourceId" to sourceId
        )
    )

    fun trackContentClick(courseId: Int, contentId: Int, contentType: Int, folderId: Int) = send(
        mapOf("event" to "content_click", "courseId" to courseId, "contentId" to contentId, "contentType" to contentType, "folderId" to folderId)
    )

    fun saveContentProgress(contentModel: ContentBaseModel, watchedTime: Int, totalDuration: String) = send(
        mapOf("event" to "content_progress", "contentId" to contentModel.id, "watchedTime" to watchedTime, "totalDuration" to totalDuration)
    )

    fun updateWatchTime(watchedTime: Int, contentId: Int, contentType: Int) = send(
        mapOf("event" to "watch_time", "contentId" to contentId, "contentType" to contentType, "watchedTime" to watchedTime)
    )

    fun downloadStatus(id: String): Int = getDataManager().downloadStatus(id)

    fun removeDownloadRecord(id: String) = getDataManager().removeDownloadRecord(id)

    fun saveOfflineContent(contentModel: ContentBaseModel, courseId: Int) = getDataManager().saveOfflineContent(contentModel, courseId)

    /**
     * Wraps one permission in the array form that a permission request takes.
     */
    fun permissionsFor(permission: String): Array<String> = arrayOf(permission)

    /**
     * Subscribes without observeOn, since nothing returns to the view; a failure only logs a
     * warning and is not retried.
     */
    private fun send(event: Map<String, Any?>) {
        getCompositeDisposable().add(
            getDataManager().logEvent(event)
                .subscribeOn(getSchedulerProvider().io())
                .subscribe({}, { Log.w("ContentPresenter", "event not sent: ${it.message}") })
        )
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
