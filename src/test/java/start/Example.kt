/*
 * Builds several of the app's list adapters from sample models, puts each into a laid-out
 * RecyclerView with showInList and prints the visible texts of every row. It then starts the
 * StubServer and attaches a view that prints each presenter callback and counts the final answers.
 * Finally it calls the SMS presenter three times, and each call waits on idleUntil for that
 * counter before the next one runs. The order matters because the edit only finds a notification
 * once the create has stored it.
 */
package start

import app.batch.progress.BatchProgressAdapter
import app.test.ui.InteractionListener
import app.test.ui.StatusUiModel
import app.test.ui.TestListAdapter
import app.test.ui.TestUiModel
import carousel.CarouselEventsAdapter
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.dynamiccards.CardResponseModel
import co.classplus.app.data.model.sms.SmsCountModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import profile.course.CourseListAdapter
import rx.SchedulerProvider
import sms.notification.SmsInfoAdapter
import sms.notification.SmsNotificationPresenter
import sms.notification.SmsNotificationView
import stubs.StubServer
import testutil.idleUntil
import testutil.screenText
import testutil.showInList

/** The README's example: each list part in a RecyclerView, and the SMS presenter on the stub server. */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Prints only the rows the LinearLayoutManager laid out on the test screen, and screenText
     * leaves out views that are not shown, so off-screen items and hidden labels don't appear.
     */
    private fun print(name: String, adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>) {
        val list = showInList(adapter)
        println("== $name")
        for (i in 0 until list.childCount) println("  " + screenText(list.getChildAt(i)).joinToString(" | "))
    }

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // The list starts with a StatusUiModel header built from the OnGoing ordinal, followed by
        // one test row. The listener only prints, so clicks done by hand can be traced in the
        // output.
        print("Test list", TestListAdapter(listOf(
            StatusUiModel(TestBaseModel.TestDateType.OnGoing.ordinal),
            TestUiModel(TestBaseModel().apply {
                testName = "Algebra quiz"; tutorName = "Asha"; testType = 1; numberOfAttempts = 2; testDateType = 2
                startTime = "2026-12-16T09:30:00.000Z"; endTime = "2026-12-18T09:30:00.000Z"
            })
        ), object : InteractionListener {
            override fun canAttempt() = true
            override fun onAttemptClick(test: TestBaseModel) = println("attempt ${test.testName}")
            override fun onItemClick(test: TestBaseModel) = println("open ${test.testName}")
        }))
        // The two trailing arguments are passed as they stand. threeDotMenu is given an empty list
        // rather than being left unset.
        print("Event carousel", CarouselEventsAdapter(context, arrayListOf(CardResponseModel().apply {
            heading = "Doubt session"; subHeading = "Physics"; statusType = "TEXT"; statusText = "Live"; threeDotMenu = arrayListOf()
            emblem = CardResponseModel.Emblem("LIVE", "#FFFFFF", "#E53935"); footer = CardResponseModel.Footer("Today, 5 PM")
        }), "home", 0))
        print("Courses", CourseListAdapter(context, arrayListOf(CourseModel("Physics", null, "2026-01-05T10:00:00.000Z", "2027-01-05T10:00:00.000Z", 1)),
            object : CourseListAdapter.CourseClickListener {
                override fun onCourseClick(course: CourseModel) = println("open ${course.name}")
                override fun onMoreClick(course: CourseModel) = println("more ${course.name}")
            }))
        // The items arrive through setItems after construction, inside apply, so print receives
        // the adapter already filled.
        print("Batch progress", BatchProgressAdapter(false).apply {
            setItems(arrayListOf(BatchProgressModel("b1", "Morning batch", arrayListOf(BatchProgressModel.Progress("Attendance", "92%", 1)))))
        })
        print("SMS info", SmsInfoAdapter(listOf("One SMS holds 160 characters", "Unicode SMS hold 70")))

        // Must start before the presenter calls, because their requests go to this server.
        val server = StubServer().start()
        // Only showError, onSuccess and showSmsCountDetails raise it, so each presenter call moves
        // it by exactly one, whether it succeeds or fails. Toasts and loading callbacks leave it
        // unchanged.
        var answers = 0
        val presenter = SmsNotificationPresenter<SmsNotificationView>((context as ClassplusApplication).dataManager(), SchedulerProvider(), CompositeDisposable())
        presenter.attachView(object : SmsNotificationView {
            override fun showLoading() = println("loading")
            override fun hideLoading() = println("loaded")
            override fun showToast(message: String) = println("toast: $message")
            override fun showError(message: String) = println("error: $message").also { answers++ }
            override fun onSuccess() = println("done").also { answers++ }
            override fun showSmsCountDetails(smsCountDetailModel: SmsCountModel.SmsCountDetailModel?) =
                println("count: ${smsCountDetailModel?.characterCount} characters, ${smsCountDetailModel?.smsCount} SMS").also { answers++ }
        })
        // If the message reaches StubServer unchanged, it has 24 characters, which fit within the
        // 160 of one plain SMS, so the printed count would be 24 characters and 1 SMS.
        presenter.getSmsCount("Classes resume on Monday", "text")
        // The presenter's answer is delivered to the paused main looper, so idleUntil has to run
        // that looper. It throws if the answer does not arrive within 10 seconds.
        idleUntil { answers == 1 }
        presenter.createNotification("""{"title":"Classes resume on Monday"}""")
        idleUntil { answers == 2 }
        // The id "1" is the one StubServer gives the first notification it creates, because it
        // numbers them from the map's size plus one. For an unknown id the server answers 404.
        presenter.editNotification("""{"title":"Classes resume on Tuesday"}""", "1")
        idleUntil { answers == 3 }
        server.stop()
    }
}
