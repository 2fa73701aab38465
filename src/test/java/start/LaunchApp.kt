/*
 * Starts the StubServer, marks the network as connected and validated, then creates, starts and
 * resumes CourseContentActivity. It waits until the content list has rows or the full-screen error
 * view is shown, and then prints every visible text of the window. The server is stopped in
 * finally, even when a step throws.
 */
package start

import app.course.content.CourseContentActivity
import androidx.recyclerview.widget.RecyclerView
import co.alicia.sbkxa.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubServer
import testutil.connectNetwork
import testutil.idleUntil
import testutil.screenText

/** The app's start: the stub server, a connected network, then the launcher Activity; prints its first screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val server = StubServer().start()
        try {
            connectNetwork()
            val activity = Robolectric.buildActivity(CourseContentActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.rvContent)
            idleUntil { (list.adapter?.itemCount ?: 0) > 0 || activity.findViewById<android.view.View>(R.id.flFullVmError).isShown }
            println("=== first screen ===")
            screenText(activity.window.decorView).forEach { println(it) }
        } finally {
            server.stop()
        }
    }
}
