/*
 * Runs the course screen under Robolectric against a stub server that is started and stopped
 * around each test. Each test drives the screen as a user would and waits with idleUntil for
 * asynchronous responses instead of fixed delays. The counts asserted (15 rows, a page of 20 then
 * 5 more, 4 search hits) match the stub server's data.
 */
package app.course.content

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.alicia.sbkxa.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer
import testutil.idleUntil
import testutil.contentFragment
import testutil.launchCourse
import testutil.list

/** Browsing a course folder through the launcher Activity, on the stub server. */
@RunWith(RobolectricTestRunner::class)
class CourseContentActivityTest {
    private lateinit var server: StubServer
    private lateinit var activity: CourseContentActivity

    @Before
    fun startServer() {
        // A fresh server per test keeps one test's recorded events out of the next.
        server = StubServer().start()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * The defaults open course 101 at its root folder; tests pass folder 1 for the paged folder,
     * folder 2 for an empty one, and course 999 for a failure.
     */
    private fun launch(courseId: Int = 101, folderId: Int = 0): RecyclerView {
        activity = launchCourse(courseId, folderId)
        return activity.list()
    }

    private fun view(id: Int): View = activity.findViewById(id)

    private fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * childCount counts only the rows laid out on screen, not all adapter items, so this reads the
     * visible rows.
     */
    private fun rowNames(list: RecyclerView): List<String> = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString()
    }

    @Test
    fun launcherShowsTheCourseFolder() {
        val list = launch()
        assertEquals(15, list.adapter!!.itemCount)
        assertEquals(listOf("Lecture archive", "Coming soon"), rowNames(list).take(2))
    }

    @Test
    fun firstVideoFillsTheDetailHeader() {
        launch()
        assertEquals("Motion in one dimension", text(R.id.tvTitle))
        assertEquals("NEW", text(R.id.tvEmblem))
        assertEquals("Free", text(R.id.tvTag))
        assertEquals("3 views left", text(R.id.tvVideoCount))
        assertEquals(25, activity.findViewById<ProgressBar>(R.id.pbContent).progress)
        val description = activity.findViewById<TextView>(R.id.tvDescription)
        assertTrue(description.text.endsWith(activity.getString(R.string.read_more)))
        val more = description.text as Spanned
        // Calling the span directly stands in for tapping read more; the expanded text, over 230
        // characters, must then end with read less.
        more.getSpans(0, more.length, ClickableSpan::class.java)[0].onClick(description)
        assertTrue(description.text.endsWith(activity.getString(R.string.read_less)))
        assertTrue(description.text.length > 230)
    }

    @Test
    fun scrollingToTheEndLoadsPagesUntilTheServerHasNoMore() {
        val list = launch(folderId = 1)
        assertEquals(20, list.adapter!!.itemCount)
        // Reaching row 19 of the first 20 triggers the next page, which brings 5 more rows and
        // makes hasMoreItems false.
        list.scrollToPosition(19)
        idleUntil { list.adapter!!.itemCount == 25 }
        val fragment = activity.contentFragment()
        assertFalse(fragment.presenter.hasMoreItems())
        // Reaching the end again must not fetch: once loading settles, the count is still 25.
        list.scrollToPosition(24)
        idleUntil { !fragment.presenter.isLoading() }
        assertEquals(25, list.adapter!!.itemCount)
    }

    @Test
    fun pullToRefreshStartsOver() {
        val list = launch(folderId = 1)
        list.scrollToPosition(19)
        idleUntil { list.adapter!!.itemCount == 25 }
        val refresh = view(R.id.cslRefreshContainer) as SwipeRefreshLayout
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as a swipe would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(0, list.adapter!!.itemCount)
        idleUntil { list.adapter!!.itemCount == 20 }
    }

    @Test
    fun emptyFolderShowsTheEmptyView() {
        launch(folderId = 2)
        assertTrue(view(R.id.flEmptyContainer).isShown)
        assertFalse(view(R.id.includeSearch).isShown)
    }

    @Test
    fun serverErrorShowsTheErrorViewWithItsMessage() {
        launch(courseId = 999)
        assertTrue(view(R.id.flFullVmError).isShown)
        assertEquals("Course 999 not found", text(R.id.tvErrorMsg))
    }

    @Test
    fun searchListsMatchesAndClearingListsTheFolderAgain() {
        val list = launch()
        val search = activity.findViewById<SearchView>(R.id.svSearchView)
        search.isIconified = false
        search.setQuery("test", false)
        idleUntil { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("Unit test (native)", "Mock test", "Full syllabus test", "Weekly test"), rowNames(list))
        // Clearing the query must bring back all 15 rows of the folder.
        search.setQuery("", false)
        idleUntil { list.adapter!!.itemCount == 15 }
    }

    @Test
    fun tapsSendTheirEvents() {
        val list = launch()
        list.getChildAt(0).performClick()
        // One tap sends two events, content_event and content_click, and the test waits for both.
        idleUntil { server.events.size == 2 }
        assertEquals(setOf("content_event", "content_click"), server.events.map { it["event"].asString }.toSet())
        assertEquals(1, server.events.first { it["event"].asString == "content_event" }["folderId"].asInt)
    }

    @Test
    fun playedContentSendsProgressAndWatchTime() {
        launch()
        // Reports 30000 for content 3 of type 2, which is VIDEO in ContentType; both the progress
        // event and the watch-time event must carry 30000.
        activity.contentFragment().onContentPlayed(co.classplus.app.data.model.videostore.content.ContentBaseModel().apply { id = 3; type = 2 }, 30000, "120000")
        idleUntil { server.events.size == 2 }
        assertEquals(setOf("content_progress 30000", "watch_time 30000"), server.events.map { it["event"].asString + " " + it["watchedTime"].asInt }.toSet())
    }
}
