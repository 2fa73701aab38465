/*
 * Puts each list adapter into a RecyclerView through showInList and asserts on the laid-out rows:
 * their visible text, which parts are shown, and the listener calls that taps produce. The h3000dp
 * qualifier gives a screen 3000dp tall, so rows() can read every row as a child by index. Tests
 * that depend on the clock or the time zone set the default zone themselves, and restoreZone puts
 * the captured zone back after each test. clicks collects listener calls from any adapter as plain
 * strings, so one assertion checks both which callbacks ran and their order.
 */
package parts

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.batch.progress.BatchProgressAdapter
import app.test.ui.InteractionListener
import app.test.ui.StatusUiModel
import app.test.ui.TestListAdapter
import app.test.ui.TestUiModel
import carousel.CarouselEventsAdapter
import co.alicia.sbkxa.R
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.dynamiccards.CardResponseModel
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import profile.course.CourseListAdapter
import sms.notification.SmsInfoAdapter
import testutil.screenText
import testutil.showInList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The list parts in a RecyclerView, as the screens that use them would show them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class ListPartsTest {
    /**
     * Captured when the test instance is created, before any test changes the zone.
     */
    private val defaultZone = TimeZone.getDefault()
    private val clicks = mutableListOf<String>()

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    private fun rows(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>) =
        showInList(adapter).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Every test model is ongoing, starts 16 Dec 2026 at 09:30 UTC and ends a day later; attempts
     * defaults to 2, and configure runs last to override any field.
     */
    private fun test(type: Int, attempts: Long = 2, configure: TestBaseModel.() -> Unit = {}) = TestUiModel(TestBaseModel().apply {
        testName = "Test $type"; tutorName = "Asha"; testType = type; numberOfAttempts = attempts
        testDateType = TestBaseModel.TestDateType.OnGoing.ordinal; startTime = "2026-12-16T09:30:00.000Z"; endTime = "2026-12-17T09:30:00.000Z"
        configure()
    })

    private val testListener = object : InteractionListener {
        override fun canAttempt() = true
        override fun onAttemptClick(test: TestBaseModel) { clicks.add("attempt ${test.testName}") }
        override fun onItemClick(test: TestBaseModel) { clicks.add("item ${test.testName}") }
    }

    @Test
    fun testListShowsHeadersScheduleAndAttemptControls() {
        // The model times are in UTC, so with the default zone fixed to UTC they display as 09:30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val rows = rows(TestListAdapter(listOf(
            StatusUiModel(TestBaseModel.TestDateType.OnGoing.ordinal), StatusUiModel(0),
            test(2), test(1) { onlineTestType = 1 }, test(1, attempts = 3) { isAttempted = 1 },
            test(1, attempts = -1), test(3), test(1, attempts = 0)
        ), testListener))
        // Header rows map the date type to a label: the OnGoing ordinal reads Ongoing, and 0 reads
        // Completed.
        assertEquals(listOf("Ongoing"), screenText(rows[0]))
        assertEquals(listOf("Completed"), screenText(rows[1]))
        // Each row changes one thing from test(): type 2 shows the start time and Offline;
        // onlineTestType 1 shows the full range; an attempted test with 3 attempts shows the end
        // time, the count and Reattempt; -1 attempts shows Attempt with no count; type 3 shows
        // Practice; 0 attempts shows no button.
        assertEquals(listOf("Test 2", "By Asha", "16 Dec 2026", "Starts at 16 Dec 2026, 09:30 AM", "Offline"), screenText(rows[2]))
        assertEquals(listOf("17 Dec 2026", "16 Dec 2026, 09:30 AM - 17 Dec 2026, 09:30 AM"), screenText(rows[3]).subList(2, 4))
        assertEquals(listOf("17 Dec 2026", "Ends at 17 Dec 2026, 09:30 AM", "Online", "* 3 attempts left", "Reattempt"), screenText(rows[4]).drop(2))
        assertEquals(listOf("Online", "Attempt"), screenText(rows[5]).drop(4))
        assertEquals(listOf("Practice", "Attempt"), screenText(rows[6]).drop(4))
        assertEquals(listOf("Online"), screenText(rows[7]).drop(4))
        // The attempt button and the row itself call different listener methods, recorded in tap
        // order.
        rows[4].findViewById<View>(R.id.tvAttemptTest).performClick()
        rows[4].performClick()
        assertEquals(listOf("attempt Test 1", "item Test 1"), clicks)
        // a recycled holder rebound to a test with no end time keeps no schedule of the one before
        val adapter = TestListAdapter(listOf(test(1), test(1) { endTime = null }), testListener)
        // The FrameLayout parent only supplies a context; the holder is never attached to a list.
        val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(rows[0].context), 1)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.tvTestTime).text.toString())
    }

    /** A TIMESERIES card; times are offsets from now in minutes, dates follow the times. */
    private fun card(start: Int?, end: Int? = null, endDate: Boolean = end != null, startTime: Boolean = true) = CardResponseModel().apply {
        // Both formats use the default zone, so the strings follow whatever zone the test set
        // before building the cards.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // The extra 30 seconds keeps a 120-minute offset reading 2h 0m rather than 1h 59m by the
        // time the adapter measures it against a slightly later now.
        fun at(minutes: Int) = Date(System.currentTimeMillis() + minutes * 60_000L + 30_000L)
        statusType = "TIMESERIES"; threeDotMenu = arrayListOf(); heading = "Live class"
        // With startTime false, the card has a start date but no start time.
        start?.let { startDate = date.format(at(it)); if (startTime) this.startTime = time.format(at(it)) }
        // endDate defaults to true whenever end is given; passing false leaves only endTime set.
        end?.let { if (endDate) this.endDate = date.format(at(it)); this.endTime = time.format(at(it)) }
    }

    private fun statuses(vararg cards: CardResponseModel): List<String> {
        val context = RuntimeEnvironment.getApplication()
        // Each card becomes one row, and the tvStatus texts are collected in card order.
        return rows(CarouselEventsAdapter(context, arrayListOf(*cards), "home", 0)).map { it.findViewById<TextView>(R.id.tvStatus).text.toString() }
    }

    @Test
    fun carouselStatusByTypeAndTime() {
        // local noon now, so that "later today" and "earlier today" exist whenever this runs
        val offset = 12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).hour
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
        // Robolectric's clock is set to real time, so it agrees with System.currentTimeMillis,
        // which card() uses.
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli())
        val text = CardResponseModel().apply { statusType = "TEXT"; statusText = "Free"; threeDotMenu = arrayListOf("Share") }
        val unknown = CardResponseModel().apply { statusType = "OTHER"; statusText = "Free"; threeDotMenu = arrayListOf() }
        val tomorrow = card(24 * 60, 24 * 60 + 60)
        val onDate = "On " + tomorrow.startDate
        // TEXT shows its own text, and an unknown type shows nothing. For times: a later start
        // today counts down; a range around now is Ongoing; a past range is Completed; tomorrow
        // shows On plus the date; no start time gives nothing; a past start with no end is
        // Completed; a range with only an end time is still Ongoing.
        assertEquals(
            listOf("Free", "", "Starts in 2h 0m", "Ongoing", "Completed", onDate, "", "Starts in 2h 0m", "Completed", onDate, "Ongoing"),
            statuses(text, unknown, card(120, 180), card(-60, 60), card(-180, -120), tomorrow, card(-60, 60, startTime = false),
                card(120), card(-120), card(24 * 60), card(-60, 60, endDate = false))
        )
    }

    @Test
    fun carouselCardTapOpensItsDeeplinkAndShowsFooterAndMenu() {
        val card = CardResponseModel().apply {
            heading = "Open day"; deeplink = "app://events/7"; threeDotMenu = arrayListOf()
            footer1 = CardResponseModel.Footer1("Starts ", null, null); footer = CardResponseModel.Footer("This Sunday", null, "app://events/7/date")
        }
        val row = rows(CarouselEventsAdapter(RuntimeEnvironment.getApplication(), arrayListOf(card), "home", 0))[0]
        assertEquals(listOf("Open day", "This Sunday"), screenText(row))
        // An empty threeDotMenu hides the menu area.
        assertEquals(View.GONE, row.findViewById<View>(R.id.ll_threedots).visibility)
        row.performClick()
        row.findViewById<View>(R.id.ll_Date).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Both taps start activities on the application shadow; comparing them as a set lets
        // either start order pass.
        assertEquals(setOf("app://events/7", "app://events/7/date"), setOf(app.nextStartedActivity.dataString, app.nextStartedActivity.dataString))
    }

    @Test
    fun courseListShowsDatesAndOptionsByPermission() {
        val courses = arrayListOf(
            CourseModel("Physics", null, "2026-01-05T10:00:00.000Z", null, 1),
            CourseModel("Chemistry", null, null, "2027-01-05T10:00:00.000Z", 0)
        )
        val listener = object : CourseListAdapter.CourseClickListener {
            override fun onCourseClick(course: CourseModel) { clicks.add("open ${course.name}") }
            override fun onMoreClick(course: CourseModel) { clicks.add("more ${course.name}") }
        }
        val rows = rows(CourseListAdapter(RuntimeEnvironment.getApplication(), courses, listener))
        fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE
        // The two courses differ in which date is set and in the last constructor value; the first
        // row shows only the enroll date and the options icon, the second only the expiry date.
        assertEquals(listOf(true, false, true), listOf(R.id.llEnrollDate, R.id.llExpiryDate, R.id.ivOptions).map { shown(rows[0], it) })
        assertEquals(listOf(false, true, false), listOf(R.id.llEnrollDate, R.id.llExpiryDate, R.id.ivOptions).map { shown(rows[1], it) })
        // The ISO timestamps are shown in dd MMM yyyy form.
        assertEquals("05 Jan 2026", rows[0].findViewById<TextView>(R.id.tvEnrollDateValue).text)
        assertEquals("05 Jan 2027", rows[1].findViewById<TextView>(R.id.tvExpiryDateValue).text)
        rows[0].findViewById<View>(R.id.ivOptions).performClick()
        rows[1].performClick()
        // The options icon calls onMoreClick, and a tap on the row calls onCourseClick.
        assertEquals(listOf("more Physics", "open Chemistry"), clicks)
    }

    @Test
    fun batchProgressReportsSelectionAndActions() {
        val adapter = BatchProgressAdapter(true)
        adapter.setListener(object : BatchProgressAdapter.ItemListener {
            override fun onSelectionChanged(selected: Boolean, id: String) { clicks.add("$id $selected") }
            override fun onActionClicked(position: Int, title: String, action: Int, value: String) { clicks.add("$position $title $action $value") }
        })
        adapter.setItems(arrayListOf(BatchProgressModel("b1", "Morning batch", arrayListOf(BatchProgressModel.Progress("Attendance", "92%", 4)))))
        val row = rows(adapter)[0]
        assertEquals(listOf("Morning batch", "Attendance: 92%"), screenText(row))
        // performClick toggles the checkbox before the listener runs, so the first report is
        // selected true.
        row.findViewById<CheckBox>(R.id.cb_select).performClick()
        (row.findViewById<android.view.ViewGroup>(R.id.ll_progress).getChildAt(0)).performClick()
        assertEquals(listOf("b1 true", "0 Attendance 4 92%"), clicks)
    }

    @Test
    fun smsInfoRowsShowTheirText() {
        // Each string becomes one row that shows exactly that text.
        assertEquals(listOf("One SMS holds 160 characters", "Unicode SMS hold 70"),
            rows(SmsInfoAdapter(listOf("One SMS holds 160 characters", "Unicode SMS hold 70"))).flatMap { screenText(it) })
    }
}
