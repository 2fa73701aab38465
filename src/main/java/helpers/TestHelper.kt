package helpers

import app.course.content.TestbookListener
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import data.DataManager

object TestHelper {

    class TestLinkModel : BaseResponseModel() {
        var data: Link? = null

        class Link(var url: String? = null)
    }

    /** Asks the server for the student's link to a test-book test and hands the test with it to the listener. */
    fun openTestbookTest(dataManager: DataManager, courseId: Int, model: ContentBaseModel, listener: TestbookListener) {
        dataManager.getTestbookLink(courseId, model.id)
            .subscribeOn(eu.a_2.b())
            .observeOn(jt.a_2.a())
            .subscribe({
                model.testUrl = it.data?.url
                listener.onTestLinkReady(model)
            }, { listener.onError(it.message ?: "Couldn't open the test") })
    }
}
