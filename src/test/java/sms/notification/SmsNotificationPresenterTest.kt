/*
 * Builds a real SmsNotificationPresenter on the application's data manager, attaches a recording
 * view, and checks what the view is told after SMS count, create and edit calls reach the stub
 * server. Every view callback appends a line to told, so one list shows both the order and the
 * content of the results. Waits poll the size of told until the expected number of callbacks has
 * arrived. Sign-in is set through the stored token: tests write an empty token to make a call
 * fail, then write null, after which retry() replays the failed call successfully.
 */
package sms.notification

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.sms.SmsCountModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rx.SchedulerProvider
import stubs.StubServer
import testutil.idleUntil

/** The SMS count and notification calls on the stub server, with the view a screen would hand in. */
@RunWith(RobolectricTestRunner::class)
class SmsNotificationPresenterTest {
    /**
     * Fields are set up once per test instance, so each test gets its own server, log and
     * presenter, with the view already attached.
     */
    private val server = StubServer().start()
    private val told = mutableListOf<String>()
    private val view = object : SmsNotificationView {
        // The loading callbacks record nothing, so told holds only results.
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun showToast(message: String) { told.add("toast $message") }
        override fun showError(message: String) { told.add("error $message") }
        override fun onSuccess() { told.add("success") }
        override fun showSmsCountDetails(smsCountDetailModel: SmsCountModel.SmsCountDetailModel?) {
            // Asserted non-null: a null model from the presenter fails the test here.
            smsCountDetailModel!!.let { told.add("${it.characterCount} characters, ${it.smsCount} SMS, ${it.type}") }
        }
    }
    private val presenter = SmsNotificationPresenter<SmsNotificationView>(
        (RuntimeEnvironment.getApplication() as ClassplusApplication).dataManager(), SchedulerProvider(), CompositeDisposable()
    ).apply { attachView(view) }

    @After
    fun stop() = server.stop()

    private fun signIn(token: String?) =
        RuntimeEnvironment.getApplication().getSharedPreferences("sign_in", 0).edit().putString("token", token).commit()

    @Test
    fun smsCountComesFromTheServer() {
        // 161 characters is one over 160, and the expected answer is 2 SMS, with the type returned
        // upper-cased.
        presenter.getSmsCount("a".repeat(161), "text")
        idleUntil { told.isNotEmpty() }
        assertEquals(listOf("161 characters, 2 SMS, TEXT"), told)
    }

    @Test
    fun requestLeavesOutABlankMessageAndUpperCasesTheType() {
        // A whitespace-only message is left out of the request, and the type is upper-cased in
        // both cases.
        assertEquals("""{"type":"UNICODE"}""", presenter.buildSmsCountRequest("  ", "unicode").toString())
        assertEquals("""{"message":"Hi","type":"SMS"}""", presenter.buildSmsCountRequest("Hi", "sms").toString())
    }

    @Test
    fun createAndEditANotification() {
        // Each successful call tells the view twice, first a toast and then success, so the waits
        // step by 2.
        presenter.createNotification("""{"title":"Exam on Monday","sendAt":1767000000000}""")
        idleUntil { told.size == 2 }
        presenter.editNotification("""{"title":"Exam on Tuesday"}""", "1")
        idleUntil { told.size == 4 }
        assertEquals(listOf("toast Sent successfully", "success", "toast Sent successfully", "success"), told)
        // The first notification created gets id 1, and the edit replaces its stored body.
        assertEquals("""{"title":"Exam on Tuesday"}""", server.notifications["1"].toString())
    }

    @Test
    fun editOfAnUnknownIdIsKeptForRetryAndReplayed() {
        // No notification exists yet, so the edit fails with the server's error, and the presenter
        // keeps the call for retry.
        presenter.editNotification("""{"title":"Holiday"}""", "1")
        idleUntil { told.isNotEmpty() }
        assertEquals(listOf("error Notification 1 not found"), told)
        // Creating a notification first makes id 1 exist, so the replayed edit succeeds; told
        // holds 3 entries after the create and 5 after the retry.
        presenter.createNotification("""{"title":"Draft"}""")
        idleUntil { told.size == 3 }
        presenter.retry()
        idleUntil { told.size == 5 }
        assertEquals("""{"title":"Holiday"}""", server.notifications["1"].toString())
    }

    @Test
    fun createErrorIsReplayedByRetryFailedApi() {
        // An empty token makes the call fail with the sign-in error, while signIn(null) lets the
        // replay succeed.
        signIn("")
        presenter.createNotification("""{"title":"Fees due"}""")
        idleUntil { told.isNotEmpty() }
        assertEquals(listOf("error Sign in first"), told)
        signIn(null)
        presenter.retry()
        idleUntil { told.size == 3 }
        assertEquals("""{"title":"Fees due"}""", server.notifications["1"].toString())
    }

    @Test
    fun smsCountErrorIsReplayedByRetry() {
        signIn("")
        presenter.getSmsCount("Hello", "text")
        idleUntil { told.isNotEmpty() }
        signIn(null)
        presenter.retry()
        idleUntil { told.size == 2 }
        assertEquals(listOf("error Sign in first", "5 characters, 1 SMS, TEXT"), told)
    }

    @Test
    fun aResultAfterTheViewDetachedIsDropped() {
        presenter.getSmsCount("Hello", "text")
        presenter.detachView()
        // The sleep gives the request time to finish before the looper drains, so a result would
        // reach the view if it were still attached.
        Thread.sleep(300)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(presenter.isViewAttached())
        assertEquals(emptyList<String>(), told)
    }
}
