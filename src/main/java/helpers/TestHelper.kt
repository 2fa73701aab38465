/*
 * Fetches the launch link for a test-book test and stores it in the content model before telling
 * the listener.
 */
package helpers

import app.course.content.TestbookListener
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import data.DataManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

object TestHelper {

    class TestLinkModel : BaseResponseModel() {
        var data: Link? = null

        class Link(var url: String? = null)
    }

    /** Asks the server for the student's link to a test-book test and hands the test with it to the listener. */
    fun openTestbookTest(dataManager: DataManager, courseId: Int, model: ContentBaseModel, listener: TestbookListener) {
        dataManager.getTestbookLink(courseId, model.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response without data still calls onTestLinkReady, with testUrl set to null.
                model.testUrl = it.data?.url
                listener.onTestLinkReady(model)
            }, { listener.onError(it.message ?: "Couldn't open the test") })
    }
}
