/*
 * Hosts course content fragments in the activity's content area, pushing one fragment per opened
 * item onto the back stack. It answers the ContentListener queries with fixed purchase settings
 * and the intent's price. The purchase flag lives only in this instance, so it is false again
 * after the activity is recreated.
 */
package app.course.content

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import analytics.EventAnalytics
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.utils.PermissionUtils

/**
 * The launcher: shows a course folder (extras PARAM_COURSE_ID, PARAM_FOLDER_ID and PARAM_COURSE_PRICE
 * in hundredths, the stub server's course by default) and is the content screen's host.
 * Billing is not part of this code: the course stays unpaid, and checkout and the purchase screen are
 * a stand-in that only logs.
 */
class CourseContentActivity : AppCompatActivity(), ContentListener {

    private var coursePurchased = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the fragments
        // itself, and adding another would show a duplicate.
        if (savedInstanceState == null) {
            val courseId = intent.getIntExtra("PARAM_COURSE_ID", DEFAULT_COURSE_ID)
            // Folder id 0 is used when the intent names none.
            show(CourseContentFragment.newInstance(intent.getIntExtra("PARAM_FOLDER_ID", 0), courseId), null)
        }
    }

    private fun show(fragment: CourseContentFragment, name: String?) {
        val transaction = supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment)
        // The first fragment is committed without a back-stack entry, so Back from it closes the
        // activity; named ones go on the stack, and Back returns to the previous screen.
        if (name != null) transaction.addToBackStack(name)
        transaction.commit()
    }

    override fun onContentOpened(courseId: Int, contentBaseModel: ContentBaseModel, batchId: Long, name: String) {
        // A folder opens a new list with the item's id as the folder id; any other type opens the
        // detail screen for the item.
        if (contentBaseModel.type == PermissionUtils.ContentType.FOLDER.value) {
            show(CourseContentFragment.newInstance(contentBaseModel.id, courseId), name)
        } else {
            show(CourseContentFragment.newDetailInstance(courseId, contentBaseModel), name)
        }
    }

    override fun openLinkedCourse(contentId: Int, batchId: Long, courseId: Int, name: String) {
        // Starts a new activity with only the course id, so folder id 0 and the default price
        // apply there; contentId, batchId and name are not passed on.
        startActivity(Intent(this, CourseContentActivity::class.java).putExtra("PARAM_COURSE_ID", courseId))
    }

    /** The course details come with the intent: there is nothing to fetch again. */
    override fun refreshCourse() {}

    override fun logEvent(event: String, isFacebookEvent: Boolean) {
        EventAnalytics.logEvent(event, mapOf("facebook" to isFacebookEvent), this)
    }

    /**
     * Falls back to DEFAULT_COURSE_PRICE, which in hundredths is 499.00.
     */
    override fun coursePrice(): Long = intent.getLongExtra("PARAM_COURSE_PRICE", DEFAULT_COURSE_PRICE)

    override fun isCoursePurchased(): Boolean = coursePurchased

    /** Only a test's own call marks the course as bought. */
    fun setCoursePurchased(purchased: Boolean) {
        coursePurchased = purchased
    }

    /**
     * The buy option is always shown, and checkout is never opened directly.
     */
    override fun isBuyOptionHidden(): Boolean = false

    override fun shouldOpenCheckout(): Boolean = false

    override fun openCheckout() {
        Log.i("Billing", "checkout is not part of this app; the course stays unpaid")
    }

    override fun openPurchaseScreen(source: String, isFromDeeplink: Boolean) {
        Log.i("Billing", "purchase screen from $source is not part of this app; the course stays unpaid")
    }

    override fun onSamplingDisabled() {}

    companion object {
        const val DEFAULT_COURSE_ID = 101
        const val DEFAULT_COURSE_PRICE = 49900L
    }
}
