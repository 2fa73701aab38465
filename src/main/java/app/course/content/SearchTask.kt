/*
 * run comes on the Timer's thread, so the work is posted; the query is set before reloadFromList
 * so that the reload uses it.
 */
package app.course.content

import java.util.TimerTask

/** Runs a search for the text on the main thread, through the fragment's handler. */
class SearchTask(private val fragment: CourseContentFragment, private val text: String) : TimerTask() {
    override fun run() {
        fragment.handler.post {
            fragment.presenter.setSearchQuery(text)
            fragment.reloadFromList()
        }
    }
}
