/*
 * Holds helpers for Robolectric tests that run with a paused main looper. Every helper that needs
 * queued work done idles that looper itself. idleUntil polls it, alternating with short sleeps so
 * background threads can deliver results. screenText walks a view tree to collect the visible
 * texts. launchCourse, contentFragment, list and tapRow drive CourseContentActivity through its
 * content fragment, and showInList hosts any adapter on a plain activity.
 */
package testutil

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the paused main looper until the condition holds (results of io work arrive there). */
fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    // The deadline is fixed once, so the total wait stays near timeoutMillis however long each
    // idle takes.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // Runs every task queued on the main looper up to now, including results posted there from
        // io threads.
        shadowOf(Looper.getMainLooper()).idle()
        // The condition is checked before the deadline, so a condition that becomes true on the
        // last pass still returns normally.
        if (condition()) return
        // check throws IllegalStateException with this message once the deadline has passed.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        // Gives background threads time to post their next results before the looper is idled
        // again.
        Thread.sleep(10)
    }
}

/** The host's part for downloads: the device's active network is connected and validated. */
fun connectNetwork() {
    val connectivity = org.robolectric.RuntimeEnvironment.getApplication()
        .getSystemService(android.net.ConnectivityManager::class.java)
    // The capabilities report internet, validated and Wi-Fi transport together, and are attached
    // to the connectivity manager's current active network.
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** The texts a person sees on the screen, in layout order. */
fun screenText(view: android.view.View, out: MutableList<String> = mutableListOf()): List<String> {
    // isShown is false when this view or any ancestor is not visible, so a hidden branch adds
    // nothing.
    if (!view.isShown) return out
    // Catches every TextView subclass, such as buttons, and skips blank texts. Texts are added
    // depth-first, with a parent's text before its children's.
    if (view is android.widget.TextView && view.text.isNotBlank()) out.add(view.text.toString())
    if (view is android.view.ViewGroup) for (i in 0 until view.childCount) screenText(view.getChildAt(i), out)
    return out
}

/** Launches the launcher Activity on a course folder and waits for its first answer from the server. */
fun launchCourse(courseId: Int = 101, folderId: Int = 0): app.course.content.CourseContentActivity {
    val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), app.course.content.CourseContentActivity::class.java)
        .putExtra("PARAM_COURSE_ID", courseId).putExtra("PARAM_FOLDER_ID", folderId)
    val activity = org.robolectric.Robolectric.buildActivity(app.course.content.CourseContentActivity::class.java, intent).setup().get()
    // Stops at the first rows or once the presenter no longer reports loading, which covers empty
    // and failed loads too.
    idleUntil { activity.list().adapter!!.itemCount > 0 || activity.contentFragment().presenter.isLoading().not() }
    return activity
}

/**
 * The cast throws if android.R.id.content holds no fragment or one of another type.
 */
fun androidx.fragment.app.FragmentActivity.contentFragment() =
    supportFragmentManager.findFragmentById(android.R.id.content) as app.course.content.CourseContentFragment

fun androidx.fragment.app.FragmentActivity.list(): androidx.recyclerview.widget.RecyclerView =
    contentFragment().requireView().findViewById(co.alicia.sbkxa.R.id.rvContent)

/** Taps a row of the content list, or the control with the given id inside it. */
fun androidx.fragment.app.FragmentActivity.tapRow(position: Int, controlId: Int? = null) {
    val list = list()
    // Scrolling first lets the row be laid out and get a ViewHolder. The idle that follows runs
    // that layout pass, and without it the lookup below would find no holder.
    list.scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    // Throws if the position has no bound holder, for example when it is past the end of the
    // adapter.
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    (if (controlId == null) row else row.findViewById(controlId)).performClick()
    // Runs whatever the click posted to the main looper, so the caller sees its effects at once.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts of the dialog or sheet shown last. */
fun latestDialogText(): List<String> = screenText(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)

/** Puts the adapter into a RecyclerView on a screen of its own, laid out, as a caller would show it. */
fun showInList(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>): androidx.recyclerview.widget.RecyclerView {
    // A bare AppCompatActivity, created, started and resumed, gives the list a real window to lay
    // out in.
    val activity = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
    val list = androidx.recyclerview.widget.RecyclerView(activity)
    list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
    list.adapter = adapter
    activity.setContentView(list)
    // Runs the layout pass, so rows are created and bound before the caller reads them.
    shadowOf(Looper.getMainLooper()).idle()
    return list
}
