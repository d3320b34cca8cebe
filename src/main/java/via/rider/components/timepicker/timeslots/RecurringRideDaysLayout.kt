/*
 * Compound view that inflates a label plus a RecurringRideDaysRecyclerView, builds seven DayOfWeek
 * entries starting at the locale's first weekday, and passes selection and operating-day calls on
 * to the recycler view. After each selection change, it rebuilds its own contentDescription from
 * the label text followed by the recycler's description, so accessibility services read both
 * together.
 */
package via.rider.components.timepicker.timeslots

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import maacom.saptco.R
import org.joda.time.LocalDate
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.infra.logging.ViaLogger

class RecurringRideDaysLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    companion object {
        private val logger = ViaLogger.getLogger(RecurringRideDaysLayout::class.java)
    }

    /**
     * Days are populated right after inflation so that the recycler view already exists. The
     * getters used here have no backing fields, so reading them from init does not hit
     * uninitialised properties.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.recurring_ride_days_layout, this, true)

         populateWeekDays()
    }


    private val dateFormat: SimpleDateFormat
        get() =SimpleDateFormat("EEEEE", Locale.getDefault())



    /**
     * Converts Calendar's numbering (1 for Sunday to 7 for Saturday) to ISO numbering. Sunday
     * gives (1+5)%7+1 = 7, Monday gives (2+5)%7+1 = 1, and Saturday gives (7+5)%7+1 = 6.
     */
    private val firstDayOfWeek: Int
        get() =(Calendar.getInstance().firstDayOfWeek + 5) % 7 + 1

    private fun getDayLabel(day: Int): String {
        return dateFormat.format(LocalDate.now().withDayOfWeek(day).toDate())
    }

    private fun updateContentDescription(){
        val daysLabelTextView =  findViewById<CustomTextView>(ViewIds.daysLabel)
        val daysRecyclerView = findViewById<RecurringRideDaysRecyclerView>(ViewIds.daysRecyclerView)
        // The label text comes first and the recycler's selected-days description follows,
        // separated by a space.
        contentDescription = "${daysLabelTextView.text} ${daysRecyclerView.contentDescription}"
        logger.debug("contentDescription $contentDescription")
    }


    private fun setDays(days: List<DayOfWeek>) {
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.daysRecyclerView).setDays(days)
    }

    /**
     * The next day comes from Joda's plusDays(1), so 7 wraps to 1. For example, a Sunday start
     * yields 7,1,2,3,4,5,6, and dayNumber stays within 1..7, so getDayName always finds a name.
     */
    fun populateWeekDays() {
        val days: ArrayList<DayOfWeek> = ArrayList()
        var dayNumber: Int = firstDayOfWeek
        for (i in 1..7) {
            // Determine day letter
            val dayName = getDayLabel(dayNumber)
            // The letter field receives the short label formatted with the EEEEE pattern, while
            // name receives the English name from the DayOfWeek map.
            days.add(DayOfWeek(dayNumber, dayName, DayOfWeek.getDayName(dayNumber)!!))
            dayNumber =
                LocalDate.now().withDayOfWeek(dayNumber).plusDays(1).dayOfWeek().get()
        }
        setDays(days)
    }

    /**
     * Joda's dayOfWeek is ISO-numbered, which matches the DayOfWeek indices the adapter holds.
     */
    fun setSelectedDate(startTime: Date) {
        val day = LocalDate.fromDateFields(startTime).dayOfWeek
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.daysRecyclerView).setSelectedDay(day)
        updateContentDescription()
    }

    /**
     * The caller's listener runs first, and the layout's description is refreshed afterwards. By
     * then the recycler view has already updated its own description.
     */
    fun setOnDaysSelectedListener(onDaysSelectedListener: DaysSelectedListener) {
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.daysRecyclerView).setOnDaysSelectedListener { days ->
            onDaysSelectedListener.onDaysSelected(days)
            updateContentDescription()
        }
    }

    fun setOperatingDays(dayTypes: List<DayOfWeek.DayType>?) {
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.daysRecyclerView).setOperatingDays(dayTypes)
    }


    fun setSelectedDays(days: List<DayOfWeek>?){
        findViewById<RecurringRideDaysRecyclerView>(ViewIds.daysRecyclerView).setSelectedDays(days)
        updateContentDescription()
    }
}
