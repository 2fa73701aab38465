/*
 * Implemented by the content screen: refreshing is shown around each page load, and
 * onContentsLoaded gets each page, possibly null.
 */
package app.course.content

import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.ui.base.BaseView

interface ContentView : BaseView {
    fun reloadContent()

    fun showRefreshing()

    fun hideRefreshing()

    fun notifyListenerRefresh()

    fun onContentsLoaded(batchContent: GetBatchContentModel.BatchContentModel?)
}
