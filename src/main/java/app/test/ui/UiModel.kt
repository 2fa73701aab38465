/*
 * Being sealed, a row is only a StatusUiModel or a TestUiModel, which TestListAdapter tells apart.
 */
package app.test.ui

import co.classplus.app.data.model.base.TestBaseModel

/** A row of a test list: a status header or a test. */
sealed class UiModel

/** A header row; typeIndex is the TestBaseModel.TestDateType ordinal. */
class StatusUiModel(val typeIndex: Int) : UiModel()

class TestUiModel(val model: TestBaseModel) : UiModel()
