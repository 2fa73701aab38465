/*
 * Holder of one test's fields, each with a default, so it can be built empty.
 */
package co.classplus.app.data.model.base

/** One test of a test list. Dates are ISO-8601 UTC strings; testDateType is a TestDateType ordinal. */
class TestBaseModel {
    var testName: String? = null
    var tutorName: String? = null
    var testType: Int = 0
    var onlineTestType: Int = 0
    var startTime: String? = null
    var endTime: String? = null
    var numberOfAttempts: Long = 0
    var isAttempted: Int = 0
    /**
     * 0 is Completed, 1 UpComing and 2 OnGoing, following the enum order below; reordering the
     * enum changes what every stored value means.
     */
    var testDateType: Int = 0

    enum class TestDateType { Completed, UpComing, OnGoing }
}
