/*
 * Each callback acts only while the fragment is added, so a result arriving after it has left is
 * dropped rather than shown.
 */
package app.course.content

import co.classplus.app.data.model.videostore.content.ContentBaseModel

/** Receives a test-book test with the student's link (or the error) and opens it in the fragment. */
class TestbookListener(private val fragment: CourseContentFragment) {
    fun onTestLinkReady(model: ContentBaseModel) {
        if (fragment.isAdded) fragment.openTest(model)
    }

    fun onError(message: String) {
        if (fragment.isAdded) fragment.showToast(message)
    }
}
