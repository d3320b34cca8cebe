/*
 * Checks how RelativeDateTimeUtils words a future time as one largest unit, in long or short form,
 * and when it says Now instead. Target times are built from the wall clock at the moment each
 * assertion is made.
 */
package via.rider.util

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RelativeDateTimeUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val minute = 60_000L
    /**
     * The extra 5 seconds keep the target ahead of the clock read inside the formatter, so a whole
     * number of minutes does not slip to one less; inMinutes(5) is 5 min 5 s away when built.
     */
    private fun inMinutes(minutes: Long) = System.currentTimeMillis() + minutes * minute + 5_000L

    @Test
    fun largestPositiveUnitIsShownAlone() {
        // 200 minutes is 3 h 20 min, and the 20 minutes are dropped.
        assertEquals("3 hours", RelativeDateTimeUtils.formatRelativeTime(context, inMinutes(3 * 60 + 20)))
        // 40 days gives 1 month, and 15 days is 2 whole weeks with a day left over, which is
        // dropped.
        assertEquals("1 month", RelativeDateTimeUtils.formatRelativeTime(context, inMinutes(40L * 24 * 60)))
        assertEquals("2 weeks", RelativeDateTimeUtils.formatRelativeTime(context, inMinutes(15L * 24 * 60)))
    }

    @Test
    fun shortAndMinuteFormsFollowTheirOptions() {
        val time = inMinutes(3 * 60)
        assertEquals("3 hrs", RelativeDateTimeUtils.formatRelativeTimeFull(context, time, timeFormat = RelativeDateTimeUtils.TimeFormat.Short))
        assertEquals(
            "5 min",
            RelativeDateTimeUtils.formatRelativeTimeFull(context, inMinutes(5), minutesFormat = RelativeDateTimeUtils.MinutesFormat.Min)
        )
        assertEquals("5 minutes", RelativeDateTimeUtils.formatRelativeTime(context, inMinutes(5)))
    }

    @Test
    fun pastTimesAndTimesWithinTheThresholdReadNow() {
        // A time 10 minutes in the past reads Now.
        assertEquals("Now", RelativeDateTimeUtils.formatRelativeTime(context, System.currentTimeMillis() - 10 * minute))
        // 5 minutes ahead is under the threshold of 10, so it reads Now.
        assertEquals("Now", RelativeDateTimeUtils.formatRelativeTimeFull(context, inMinutes(5), minutesFormatThreshold = 10))
    }
}
