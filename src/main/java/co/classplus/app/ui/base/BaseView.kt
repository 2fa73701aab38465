/*
 * Presenters reach their screens through this; BasePresenter.handleError calls showError.
 */
package co.classplus.app.ui.base

/** What every presenter's view can be told. */
interface BaseView {
    fun showToast(message: String)

    fun showError(message: String)
}
