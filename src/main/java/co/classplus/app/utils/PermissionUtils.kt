/*
 * Enums giving names to the server's numeric codes; content type 2 is VIDEO, and test type 4 is
 * TESTBOOK.
 */
package co.classplus.app.utils

/** The server's flag and type codes. */
object PermissionUtils {
    enum class PermissionFlag(val value: Int) { NO(0), YES(1) }

    enum class TestType(val value: Int) { Online(1), Offline(2), Practice(3), TESTBOOK(4) }

    enum class OnlineTestType(val value: Int) { CLP_CMS(1), TB_CMS(2) }

    enum class ContentType(val value: Int) { FOLDER(1), VIDEO(2), PDF(3), TEST(4), COURSE(5) }

    enum class SourceType(val value: Int) { COURSE(1) }
}
