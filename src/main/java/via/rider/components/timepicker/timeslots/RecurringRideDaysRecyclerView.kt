/*
 * Horizontal RecyclerView that owns a DayOfWeekAdapter and forwards day, operating-day and
 * selection calls to it; if the adapter has been replaced with another type, those calls do
 * nothing. Whenever selection changes through the listener or the setters, it rewrites its
 * contentDescription as the selected days' display names followed by the talkback_selected string.
 */
package via.rider.components.timepicker.timeslots

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R

class RecurringRideDaysRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    init {
        val layoutManager: LayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        setLayoutManager(layoutManager)
        adapter = DayOfWeekAdapter()
    }

    fun setDays(days: List<DayOfWeek>) {
        (adapter as? DayOfWeekAdapter)?.setDays(days)
    }

    /**
     * The description is set before the outer listener runs, so a listener that reads this view's
     * contentDescription sees the new selection.
     */
    fun setOnDaysSelectedListener(onDaysSelectedListener: DaysSelectedListener) {
        (adapter as? DayOfWeekAdapter)?.setOnDaysSelectedListener { days: List<DayOfWeek> ->
            setDaysContentDescription(days)
            onDaysSelectedListener.onDaysSelected(days)
        }
    }

    fun setOperatingDays(dayTypes: List<DayOfWeek.DayType>?) {
        (adapter as? DayOfWeekAdapter)?.setOperatingDays(dayTypes)
    }


    /**
     * day is an ISO index from 1 for Monday to 7 for Sunday, which is the numbering
     * DayOfWeek.index uses.
     */
    fun setSelectedDay(day: Int){
        val adapter = (adapter as? DayOfWeekAdapter)
        if (adapter != null) {
            adapter.selectDayByIndex(day)
            setDaysContentDescription(adapter.getSelectedDays())
        }

    }
    fun setSelectedDays(days: List<DayOfWeek>?){
        val adapter = (adapter as? DayOfWeekAdapter)
        if (adapter != null) {
            adapter.setSelectedDays(days)
            setDaysContentDescription(adapter.getSelectedDays())
        }
    }

    /**
     * With Monday and Wednesday selected, the result is "Monday Wednesday " followed by the
     * talkback_selected text. A null or empty list clears the description to an empty string.
     */
    private fun setDaysContentDescription(days:List<DayOfWeek>?){
        var description =""
        if (days.isNullOrEmpty()){
        } else {

            days.forEach { day->
                description+="${day.displayName} "
            }
            description += context.getString(R.string.talkback_selected)
        }
        contentDescription = description
    }
}
