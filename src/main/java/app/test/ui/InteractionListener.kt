/*
 * Implemented by the screen showing the test list; TestListAdapter hands it to every holder's
 * bind.
 */
package app.test.ui

import co.classplus.app.data.model.base.TestBaseModel

/** The test list's caller: whether the user may attempt tests, and the row clicks. */
interface InteractionListener {
    fun canAttempt(): Boolean

    fun onAttemptClick(test: TestBaseModel)

    fun onItemClick(test: TestBaseModel)
}
