/*
 * Taps rows of the course's root folder, or calls the content fragment's test and PDF handlers
 * directly, then checks which activity the screen starts and with which extras, or which toast or
 * dialog it shows. Each test starts the stub server, grants the storage permission and launches
 * the course. started() pops the next started intent from the activity shadow, so each call
 * consumes one intent, and assertions must read starts in the order the screen made them. item()
 * reads the adapter's private items list by reflection. test() builds a test model with fixed
 * defaults that each case then overrides.
 */
package app.course.content

import android.Manifest
import android.app.Activity
import android.content.Intent
import co.alicia.sbkxa.R
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import co.classplus.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.classplus.app.ui.student.cms.instructions.InstructionsActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import testutil.contentFragment
import testutil.idleUntil
import testutil.latestDialogText
import testutil.launchCourse
import testutil.list
import testutil.tapRow

/** Opening each kind of content from the course's root folder, and the purchase prompts. */
@RunWith(RobolectricTestRunner::class)
class OpenContentTest {
    private lateinit var server: StubServer
    private lateinit var activity: CourseContentActivity

    @Before
    fun start() {
        server = StubServer().start()
        // Granted before launch, so no test here has to pass through the storage permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = launchCourse()
    }

    @After
    fun stop() = server.stop()

    /**
     * nextStartedActivity removes the intent it returns, so two calls give two different starts;
     * if nothing was started, the null fails at this declared non-null return type.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    private fun item(position: Int): ContentBaseModel {
        val adapter = activity.list().adapter as ContentAdapter
        // items is private in ContentAdapter, so it is read by reflection; the list is cast
        // without checking its elements, and only the chosen entry is cast to ContentBaseModel.
        return ContentAdapter::class.java.getDeclaredField("items").apply { isAccessible = true }
            .let { (it.get(adapter) as List<*>)[position] as ContentBaseModel }
    }

    private fun test(configure: ContentBaseModel.() -> Unit) = ContentBaseModel().apply {
        // The defaults give a test with 2 of 2 attempts remaining; configure runs last, so each
        // case overrides only the fields it needs.
        id = 50; type = 4; testId = "t-50"; testUrl = "http://tests/50"; totalAttempts = 2; numberOfAttemptsRemaining = 2
        configure()
    }

    @Test
    fun folderTapShowsThatFolder() {
        activity.tapRow(0)
        // Tapping the folder row replaces the list contents; the test expects 20 items for that
        // folder.
        idleUntil { activity.list().adapter!!.itemCount == 20 }
    }

    @Test
    fun videoTapShowsItsDetailWhosePlayButtonOpensThePlayerAndSamplingSheet() {
        activity.tapRow(2)
        // The detail view is recognised by its fragment argument, and the wait also requires the
        // presenter to have finished loading.
        idleUntil { activity.contentFragment().arguments!!.getBoolean("PARAM_IS_DETAIL_VIEW") && !activity.contentFragment().presenter.isLoading() }
        activity.findViewById<android.view.View>(R.id.btnBuyContent).performClick()
        val player = started()
        assertEquals(OnlineExoPlayerActivity::class.java.name, player.component!!.className)
        // 150000 ms is 2 min 30 sec, the same text the dialog must show after the player returns.
        assertEquals(150000L, player.getLongExtra("PARAM_SAMPLING_DURATION", 0))
        assertTrue(player.getBooleanExtra("PARAM_SAMPLING_ENABLED", false))
        // RESULT_OK with a copy of the player's intent hands the sampling extras back to the
        // activity, which then shows the formatted duration in a dialog.
        shadowOf(activity).receiveResult(player, Activity.RESULT_OK, Intent(player))
        idleUntil { latestDialogText().any { it.contains("2 min 30 sec") } }
    }

    @Test
    fun youTubeVideoOpensPlayVideoWithItsId() {
        activity.tapRow(3, R.id.btn_play)
        val intent = started()
        assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)
        assertEquals("Ab3dE6gH9jK", intent.getStringExtra("PARAM_VIDEO_ID"))
    }

    @Test
    fun pdfOpensTheViewerOrToastsWithoutUrl() {
        activity.tapRow(6)
        val intent = started()
        assertEquals(PdfViewerActivity::class.java.name, intent.component!!.className)
        // Only the end of the URL is checked, because its base comes from the stub server.
        assertTrue(intent.getStringExtra("PARAM_DOC_URL")!!.endsWith("/files/formula-sheet.pdf"))
        assertEquals("All formulas of the unit", intent.getStringExtra("PARAM_DOC_DESCRIPTION"))
        // A model with locked 0 and no URL reaches the no-URL branch, which produces the
        // couldn't-open toast.
        activity.contentFragment().onPdfClick(ContentBaseModel().apply { locked = 0 })
        assertEquals(activity.getString(R.string.couldnt_open_content), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun testRowsOpenInstructionsWebTestOrStats() {
        activity.tapRow(8)
        assertEquals("test-9", started().apply { assertEquals(InstructionsActivity::class.java.name, component!!.className) }.getStringExtra("PARAM_TEST_ID"))
        activity.tapRow(9)
        assertTrue(started().getStringExtra("PARAM_CMS_URL")!!.endsWith("/files/tests/10"))
        activity.tapRow(11)
        val stats = started()
        assertEquals(StoreTestStatsActivity::class.java.name, stats.component!!.className)
        assertEquals("test-12", stats.getStringExtra("PARAM_BATCH_TEST_ID"))
        // The emblem travels as a Parcelable extra, and only its text is compared.
        assertEquals("Scored", (stats.getParcelableExtra<ContentBaseModel.Emblem>("PARAM_EMBLEM"))!!.text)
    }

    @Test
    fun studentTestBookTestOpensTheServersLink() {
        val fragment = activity.contentFragment()
        // The adapter's item is changed to 1 remaining attempt before the click. The start happens
        // asynchronously, so the wait uses peek, which does not consume the intent, before
        // started() reads it.
        fragment.handleTestClick(item(10).apply { numberOfAttemptsRemaining = 1 }, false)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(started().getStringExtra("PARAM_CMS_URL")!!.endsWith("/files/testbook/11?student=student-token"))
        // For id 404 the test expects the server's not-found message as a toast instead of a
        // started activity.
        fragment.handleTestClick(test { typeOfTest = 4; id = 404 }, false)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Test 404 not found" }
    }

    @Test
    fun handleTestClickBranches() {
        val fragment = activity.contentFragment()
        // Each call must start exactly one activity, because started() pops one intent per call.
        fun opens(model: ContentBaseModel, sampling: Boolean = false): String {
            fragment.handleTestClick(model, sampling)
            return started().component!!.className
        }
        val web = CMSWebviewActivity::class.java.name
        val stats = StoreTestStatsActivity::class.java.name
        // With the default role: a locked test in sampling mode opens the web test; totalAttempts
        // -1 opens it unless marks were scored; 1 of 2 attempts left goes to stats; the untouched
        // 2 of 2 opens the web test.
        assertEquals(web, opens(test { locked = 1 }, sampling = true))
        assertEquals(web, opens(test { totalAttempts = -1 }))
        assertEquals(stats, opens(test { totalAttempts = -1; scoredMarks = 3.0 }))
        assertEquals(stats, opens(test { numberOfAttemptsRemaining = 1 }))
        assertEquals(web, opens(test {}))
        // Once the stored role is tutor, the same one-attempt-left model opens the web test
        // instead of stats.
        RuntimeEnvironment.getApplication().getSharedPreferences("sign_in", 0).edit().putString("role", "tutor").commit()
        assertEquals(web, opens(test { numberOfAttemptsRemaining = 1 }))
        assertEquals(web, opens(test { typeOfTest = 4 }))
        // A locked test outside sampling shows the purchase dialog while the course is
        // unpurchased; once purchased, it shows a toast with the scheduled message appended after
        // a space.
        fragment.handleTestClick(test { locked = 1 }, false)
        assertTrue(latestDialogText().contains("Buy now for ₹499.00"))
        activity.setCoursePurchased(true)
        fragment.handleTestClick(test { locked = 1; scheduledMessage = "Soon." }, false)
        assertEquals(activity.getString(R.string.content_locked_temporarily_msg) + " Soon.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openTestChoosesSolutionsOnlyForTestBookWithNoAttemptsLeft() {
        val fragment = activity.contentFragment()
        fun url(model: ContentBaseModel): String? {
            fragment.openTest(model)
            return started().getStringExtra("PARAM_CMS_URL")
        }
        // Only typeOfTest 4 with no attempts left and a non-blank solutionUrl gets the solution
        // URL; a single space counts as blank, and every other case falls back to testUrl.
        assertEquals("http://s/50", url(test { typeOfTest = 4; numberOfAttemptsRemaining = 0; solutionUrl = "http://s/50" }))
        assertEquals("http://tests/50", url(test { typeOfTest = 4; numberOfAttemptsRemaining = 0; solutionUrl = " " }))
        assertEquals("http://tests/50", url(test { typeOfTest = 4; numberOfAttemptsRemaining = 1; solutionUrl = "http://s/50" }))
        assertEquals("http://tests/50", url(test { numberOfAttemptsRemaining = 0; solutionUrl = "http://s/50" }))
    }

    @Test
    fun formatDurationLeavesOutZeroParts() {
        val fragment = activity.contentFragment()
        // 150000 ms splits into 2 minutes and 30 seconds; with zero seconds the seconds part is
        // dropped but the space after min stays; 45000 gives seconds only; null gives an empty
        // string.
        assertEquals("2 min 30 sec", fragment.formatDuration(150000))
        assertEquals("2 min ", fragment.formatDuration(120000))
        assertEquals("45 sec", fragment.formatDuration(45000))
        assertEquals("", fragment.formatDuration(null))
    }

    @Test
    fun linkedCourseOpensTheLauncherForThatCourse() {
        activity.tapRow(14)
        val intent = started()
        assertEquals(CourseContentActivity::class.java.name, intent.component!!.className)
        // The linked course row starts this same activity class again, carrying the other course's
        // id 202.
        assertEquals(202, intent.getIntExtra("PARAM_COURSE_ID", 0))
    }

    @Test
    fun purchasePrompts() {
        // The buy bar shows the course price before any tap; rows 4 and 5 then raise the purchase
        // dialog and the video restriction dialog.
        assertEquals("Buy now for ₹499.00", activity.findViewById<android.widget.TextView>(R.id.tvBuyNow).text.toString())
        activity.tapRow(4)
        assertTrue(latestDialogText().contains("Buy now for ₹499.00"))
        activity.tapRow(5)
        assertTrue(latestDialogText().contains(activity.getString(R.string.video_restriction_title)))
    }
}
