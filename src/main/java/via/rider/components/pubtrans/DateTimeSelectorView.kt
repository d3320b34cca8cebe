/*
 * Abstract date-and-time row: subclasses supply the animation view, the selector view that shows
 * the title, the time zone ID and how a view state is drawn. setTimestampTitle turns a timestamp
 * into a styled title on that selector. bindClickListener lets the user pick a new date and time,
 * which is written back through the Timestamped listener. setDateTimeListener must be called
 * before the selector is clicked, and setDepartureMessage before the title is built, since both
 * read state set there. showLoading goes through setState to renderState.
 */
package via.rider.components.pubtrans

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import maacom.saptco.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import via.rider.components.CustomTypefaceSpan
import via.rider.components.pubtrans.interfaces.Timestamped
import via.rider.infra.logging.ViaLogger
import via.rider.util.DateTimeUtils
import via.rider.util.TypefaceUtils
import java.util.Date

abstract class DateTimeSelectorView : LinearLayout {
    /**
     * Set only by setDateTimeListener; because it is lateinit, the click handler throws if it
     * reads it before that call.
     */
    private lateinit var dateTimeListener: Timestamped
    /**
     * Kept non-null because setDepartureMessage maps null to an empty string, and an empty value
     * leaves the title without a prefix.
     */
    private var departureMessage: String = ""
    abstract val lottieAnimationView: LottieAnimationView
    abstract val timeMultilineSelectorView: MultilineSelectorView
    abstract fun getTimeZone(): String
    abstract fun renderState(viewState: PublicTransportLineSelectionViewState?)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun showLoading() {
        setState(PublicTransportLineSelectionViewState.Loading)
    }

    /**
     * Builds the text as prefix, date and optional time, then styles each range by character
     * offsets. With showPostfix false, the date-end and text-end offsets are equal, so the
     * time-range spans cover nothing. Any exception is logged and leaves the title unchanged.
     */
    open fun setTimestampTitle(timestamp: Long, showPostfix: Boolean) {
        try {
            val dayAndMonth =
                DateTimeUtils.formatDate(Date(timestamp), getTimeZone(), "EEE MMM")
            val timeText =
                DateTimeUtils.formatTime(timestamp, getTimeZone())
            // With a departure message of "Depart", the prefix is "Depart: ", eight characters,
            // which the next two spans style in the regular typeface at body1 size.
            val prefix = if (TextUtils.isEmpty(departureMessage)) "" else "$departureMessage: "
            val completeDateTimeText =
                if (showPostfix) String.format("%s%s %s", prefix, dayAndMonth, timeText) else String.format(
                    "%s%s",
                    prefix,
                    dayAndMonth
                )
            val spannableString = SpannableString(completeDateTimeText)
            spannableString.setSpan(
                prefix.length.let {
                    CustomTypefaceSpan(
                        TypefaceUtils.getTypeface(
                            context,
                            R.string.typeface_regular
                        )
                    )
                },
                0,
                prefix.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.body1_text_size)),
                0,
                prefix.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // Finds the date within the full text by a case-sensitive search from the start; after
            // an 8-character prefix, a 7-character date spans offsets 8 to 15.
            val dateStartIndex = dayAndMonth.let {
                completeDateTimeText.indexOf(
                    it,
                    0,
                    false
                )
            }
            val dateEndIndex: Int = dateStartIndex + dayAndMonth.length
            // The time range runs from the date's end to the end of the text, so it includes the
            // space before the time; continuing the example with a 5-character time, it runs from
            // 15 to 21.
            val timeEndIndex = completeDateTimeText.length
            spannableString.setSpan(
                dateEndIndex.let {
                    CustomTypefaceSpan(
                        TypefaceUtils.getTypeface(
                            context,
                            R.string.typeface_bold
                        )
                    )
                },
                dateStartIndex,
                dateEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                dateEndIndex.let {
                    AbsoluteSizeSpan(
                        context.resources.getDimensionPixelSize(R.dimen.subtitle4_text_size)
                    )
                },
                dateEndIndex,
                timeEndIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // Only when the time is shown are the regular typeface and hint size laid over the
            // same range that already got the subtitle4 size.
            if (showPostfix) {
                spannableString.setSpan(
                    dateEndIndex.let {
                        CustomTypefaceSpan(
                            TypefaceUtils.getTypeface(
                                context,
                                R.string.typeface_regular
                            )
                        )
                    },
                    dateEndIndex,
                    timeEndIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                spannableString.setSpan(
                    dateEndIndex.let { AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.hint_text_size)) },
                    dateEndIndex,
                    timeEndIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            timeMultilineSelectorView.setTitle(spannableString)
        } catch (ex: Exception) {
            logger.error("Failed to set time", ex)
        }
    }

    /**
     * Opens a date picker seeded with the listener's current timestamp in the view's time zone,
     * then a 24-hour time picker seeded with the chosen day; only confirming the second dialog
     * writes back to the listener.
     */
    fun bindClickListener() {
        timeMultilineSelectorView.setOnClickListener { view ->
            val timeZone = DateTimeZone.forID(getTimeZone())
            val dateTime = DateTime(dateTimeListener.getTimestamp(), timeZone)
            // The Android date picker counts months from 0 while Joda counts from 1, hence the
            // minus one when seeding it and the plus one when reading the choice back.
            DatePickerDialog(
                view.context,
                R.style.AppDialogStyle,
                { datePicker, year, monthOfYear, dayOfMonth ->
                    val date = dateTime.withYear(year).withMonthOfYear(monthOfYear + 1)
                        .withDayOfMonth(dayOfMonth)
                    TimePickerDialog(
                        view.context,
                        R.style.AppDialogStyle,
                        TimePickerDialog.OnTimeSetListener { datePickerTime, hourOfDay, minute ->
                            val newTime = date.withHourOfDay(hourOfDay).withMinuteOfHour(minute)
                            // Only hour and minute are replaced, so seconds and milliseconds carry
                            // over from the old timestamp: picking 09:05 over 14:30:45 gives
                            // 09:05:45.
                            dateTimeListener.setTimestamp(newTime.millis)
                        },
                        date.hourOfDay,
                        date.minuteOfHour,
                        true
                    ).show()
                },
                dateTime.year,
                dateTime.monthOfYear - 1,
                dateTime.dayOfMonth
            ).show()
        }
    }

    /**
     * Shows and plays the animation while loading, and hides and cancels it otherwise, so a hidden
     * animation is not left running.
     */
    protected fun setLoadingAnimation(isLoading: Boolean) {
        lottieAnimationView.visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            lottieAnimationView.playAnimation()
        } else {
            lottieAnimationView.cancelAnimation()
        }
    }

    fun setDateTimeListener(listener: Timestamped) {
        dateTimeListener = listener
    }

    fun setDepartureMessage(departureMessage: String?) {
        this.departureMessage = departureMessage ?: ""
    }

    protected fun setState(state: PublicTransportLineSelectionViewState) {
        renderState(state)
    }

    companion object {
        private val logger = ViaLogger.getLogger(DateTimeSelectorView::class.java)
    }
}
