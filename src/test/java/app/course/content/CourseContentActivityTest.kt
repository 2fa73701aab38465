package app.course.content

import androidx.recyclerview.widget.RecyclerView
import co.alicia.sbkxa.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubServer
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class CourseContentActivityTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun launcherShowsTheCourseFolder() {
        val activity = Robolectric.buildActivity(CourseContentActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as CourseContentFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(15, list.adapter!!.itemCount)
    }
}
