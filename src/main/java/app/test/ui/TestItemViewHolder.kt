/*
 * Binds a TestUiModel into one list row, turning its TestBaseModel into a name, a tutor line, a
 * type badge, time and date text, and an attempt button. bind first resets every view it may
 * change later, because the holder is reused for other rows. It then fills those views according
 * to test type, online subtype, end time and attempt count. Clicks on the button and on the whole
 * row go back through the InteractionListener passed to each bind call.
 */
package app.test.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.alicia.sbkxa.R
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.utils.PermissionUtils
import databinding.ItemTestBinding
import co.classplus.app.utils.ViewUtils

import java.util.Locale

class TestItemViewHolder(val binding: ItemTestBinding) : BaseViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup): TestItemViewHolder {
            val binding =
                ItemTestBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TestItemViewHolder(binding)
        }
    }

    override fun bind(uiModel: UiModel, listener: InteractionListener) {

        if (uiModel is TestUiModel) {
            val view = itemView
            val data = uiModel.model

            // These resets must run before the branches below, which only show or fill views.
            // Without them, a recycled row would keep the previous test's date, time text or icon.
            binding.extraInfoView.visibility = View.GONE
            binding.tvTestName.text = data.testName
            binding.tvTutorName.text = view.context.getString(R.string.by_person, data.tutorName)

            binding.tvTestDate.visibility = View.GONE
            binding.tvTestTime.text = null
            binding.tvTestTime.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_clock_time_colorsecondarytext,
                0,
                0,
                0
            )

            // Each badge is compared with testType on its own. A type that matches none of the
            // three values leaves every badge hidden.
            binding.llOnlineTest.visibility =
                ViewUtils.toVisibility(data.testType == PermissionUtils.TestType.Online.value)
            binding.llOfflineTest.visibility =
                ViewUtils.toVisibility(data.testType == PermissionUtils.TestType.Offline.value)
            binding.llPracticeTest.visibility =
                ViewUtils.toVisibility(data.testType == PermissionUtils.TestType.Practice.value)

            // if test is not of offline type then display Start and End Date from start and End time
            //for offline Starts At will be displayed at starttime for date
            if (data.testType != PermissionUtils.TestType.Offline.value) {

                // For CLP CMS and TB CMS, start time and end time should be displayed
                if (data.onlineTestType == PermissionUtils.OnlineTestType.CLP_CMS.value ||
                    data.onlineTestType == PermissionUtils.OnlineTestType.TB_CMS.value
                ) {

                    // Example: a CLP_CMS test with both times gives "start - end", with each side
                    // formatted by formatDateTimeCompact. Without an end time, only the start is
                    // shown.
                    if (ViewUtils.hasText(data.endTime)) {
                        binding.tvTestTime.text =
                            String.format(
                                Locale.getDefault(),
                                "%s - %s",
                                DateUtils2.formatDateTimeCompact(data.startTime, view.context),
                                data.endTime?.let {
                                    DateUtils2.formatDateTimeCompact(
                                        it,
                                        view.context
                                    )
                                }
                            )
                    } else {
                        binding.tvTestTime.text =
                            String.format(
                                Locale.getDefault(),
                                "%s",
                                DateUtils2.formatDateTimeCompact(data.startTime, view.context)
                            )
                    }
                } else {
                    // Only EndTime is displayed for the other tests
                    if (ViewUtils.hasText(data.endTime)) {
                        // Only reached when there is an end time; without one, tvTestTime keeps
                        // the null set during the reset.
                        binding.tvTestTime.text =
                            String.format(
                                Locale.getDefault(),
                                "%s %s",
                                view.context.getString(R.string.ends_at),
                                DateUtils2.formatDateTimeCompact(data.endTime, view.context)
                            )
                    }
                }

                // if End Date Exists then display it
                if (ViewUtils.hasText(data.endTime)) {
                    // For tests that are not offline, the date row always shows the end time, and
                    // it stays hidden from the reset when there is none.
                    binding.tvTestDate.text = DateUtils2.formatDate(data.endTime, view.context)
                    binding.tvTestDate.visibility = View.VISIBLE
                }

            } else {
                // Starts At has to be displayed for Offline Test
                binding.tvTestTime.text =
                    String.format(
                        Locale.getDefault(),
                        "%s %s",
                        view.context.getString(R.string.starts_at),
                        DateUtils2.formatDateTimeCompact(data.startTime, view.context)
                    )

                // since it is in offline type display start date
                binding.tvTestDate.text =
                    DateUtils2.formatDate(data.startTime, view.context)
                binding.tvTestDate.visibility = View.VISIBLE
            }
            // attempt button and attempts left stay hidden unless the test can be attempted now

            binding.tvAttemptTest.visibility = View.GONE
            binding.tvAttemptsLeft.visibility = View.GONE

            // The button and the counter appear only when all four conditions hold:
            // numberOfAttempts differs from Int.MIN_VALUE widened to Long, the listener allows
            // attempts, testDateType equals the OnGoing ordinal, and the test is Online or
            // Practice. Offline tests never get the button.
            if (data.numberOfAttempts != Int.MIN_VALUE.toLong()
                && listener.canAttempt()
                && data.testDateType == TestBaseModel.TestDateType.OnGoing.ordinal
                && (
                        data.testType == PermissionUtils.TestType.Online.value
                                || data.testType == PermissionUtils.TestType.Practice.value
                        )
            ) {
                // When ViewUtils.isUnlimited accepts the count, the button is shown without any
                // remaining-attempts text.
                if (ViewUtils.isUnlimited(data.numberOfAttempts)) {
                    // unlimited attempts, so no attempts left must be displayed
                    with(binding) {
                        tvAttemptsLeft.visibility = View.GONE
                        tvAttemptTest.visibility = View.VISIBLE
                        tvAttemptTest.setText(R.string.label_attempt_test)

                        // The label is first set to attempt and only then switched to reattempt
                        // when isAttempted equals the YES flag, so a reused row cannot keep the
                        // previous label.
                        if (data.isAttempted == PermissionUtils.PermissionFlag.YES.value) {
                            tvAttemptTest.setText(R.string.label_reattempt_test)
                        }
                    }
                } else {
                    // A zero count hides both views even though the test is ongoing, so the row
                    // offers no attempt button.
                    if (data.numberOfAttempts == 0L) {
                        binding.tvAttemptTest.visibility = View.GONE
                        binding.tvAttemptsLeft.visibility = View.GONE
                    } else {
                        // attempts left for practice test won't be displayed

                        if (data.testType == PermissionUtils.TestType.Practice.value) {
                            binding.tvAttemptsLeft.visibility = View.GONE
                        } else {
                            binding.tvAttemptsLeft.visibility = View.VISIBLE
                        }

                        // The text is filled even for practice tests, where the view stays hidden.
                        // For example, 3 attempts gives "* 3 " followed by the attempts_left
                        // string.
                        binding.tvAttemptsLeft.text =
                            String.format(
                                Locale.getDefault(),
                                "* %d " + view.context.getString(R.string.attempts_left),
                                data.numberOfAttempts
                            )
                        with(binding) {
                            tvAttemptTest.visibility = View.VISIBLE
                            tvAttemptTest.setText(R.string.label_attempt_test)

                            if (data.isAttempted == PermissionUtils.PermissionFlag.YES.value) {
                                tvAttemptTest.setText(R.string.label_reattempt_test)
                            }
                        }


                    }
                }
            }

            // Both click listeners are replaced on every bind, so the captured data and uiModel
            // always belong to the row currently shown.
            binding.tvAttemptTest.setOnClickListener { onAttemptClick(listener, data, it) }
            view.setOnClickListener { onItemClick(listener, uiModel, it) }
        } else {
            itemView.visibility = View.GONE
        }
    }

    private fun onAttemptClick(
        listener: InteractionListener,
        test: TestBaseModel,
        v: View
    ) {
        listener.onAttemptClick(test)
    }

    private fun onItemClick(
        listener: InteractionListener,
        uiModel: UiModel,
        v: View
    ) {
        // The cast holds because this handler is installed only inside the TestUiModel branch of
        // bind.
        listener.onItemClick((uiModel as TestUiModel).model)
    }
}
