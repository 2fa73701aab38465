/*
 * Declares what the content screen asks of its host: opening an item or a linked course,
 * refreshing, logging events, and reading the price and purchase state or starting a purchase.
 * CourseContentActivity implements it; it is separate from ContentAdapter's nested
 * ContentListener.
 */
package app.course.content

import co.classplus.app.data.model.videostore.content.ContentBaseModel

/** The host of CourseContentFragment: navigation and purchase state. */
interface ContentListener {
    fun onContentOpened(courseId: Int, contentBaseModel: ContentBaseModel, batchId: Long, name: String)

    fun openLinkedCourse(contentId: Int, batchId: Long, courseId: Int, name: String)

    fun refreshCourse()

    fun logEvent(event: String, isFacebookEvent: Boolean)

    /** The course price in hundredths. */
    fun coursePrice(): Long

    fun isCoursePurchased(): Boolean

    fun isBuyOptionHidden(): Boolean

    fun shouldOpenCheckout(): Boolean

    fun openCheckout()

    fun openPurchaseScreen(source: String, isFromDeeplink: Boolean)

    fun onSamplingDisabled()
}
