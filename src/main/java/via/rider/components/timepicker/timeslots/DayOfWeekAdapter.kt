package via.rider.components.timepicker.timeslots

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.infra.logging.ViaLogger

/**
 * Recycler view adapter that renders a row of [DayOfWeek] tiles.
 *
 * The adapter keeps the full list of [DayOfWeek] items and controls
 * which items are selectable (operating days) and selected (days chosen by the user).
 */
class DayOfWeekAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: DaysSelectedListener? = null
    private var operatingDays: List<DayOfWeek.DayType>? = null
    private val days = ArrayList<DayOfWeek>()

    /**
     * Sets the full dataset.
     *
     * After updating items, the operating-days selection is applied to keep the UI
     * consistent with [operatingDays].
     */
    fun setDays(days: List<DayOfWeek>) {
        LOG.debug("setDays $days")
        this.days.clear()
        this.days.addAll(days)
        // The operating flags must be recomputed on the new items before the refresh, or tiles
        // would bind with stale flags.
        updateDaySelection()
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return days.size
    }

    /**
     * Sets a listener that will be notified with the list of currently selected days.
     */
    fun setOnDaysSelectedListener(listener: DaysSelectedListener) {
        this.listener = listener
    }

    /**
     * Sets which days should be enabled/selectable.
     *
     * If `operatingDays` is null or empty, all days will be treated as operating days.
     */
    fun setOperatingDays(operatingDays: List<DayOfWeek.DayType>?) {
        this.operatingDays = operatingDays
        updateDaySelection()
        this.notifyDataSetChanged()
        LOG.debug("setOperatingDays items: $days")
    }

    /**
     * Updates the `operating` flag of each [DayOfWeek]:
     * - If operatingDays is empty/null -> all days are operating.
     * - Otherwise -> only days whose index is in operatingDays are operating.
     */
    private fun updateDaySelection() {
        val operatingDays = this.operatingDays
        if (operatingDays.isNullOrEmpty()) {
            for (item in days) {
                item.operating = true
            }
        } else {
            // Everything is reset first so a day dropped from a new operating list does not stay
            // enabled from a previous call.
            for (item in days) {
                item.operating = false
            }
            for (item in days) {
                for (dayType in operatingDays) {
                    val day = dayType.index
                    // Matching compares index with DayType.index; a day with no matching type
                    // stays non-operating.
                    if (item.index == day) {
                        item.operating = true
                        break
                    }
                }
            }
        }
    }

    /**
     * Marks the day that equals `startDay` as the preselected day (start day),
     * and disables it (startDay == true).
     *
     * All other days are set with startDay == false, meaning they can be toggled by the user.
     */
    fun selectDayByIndex(startDay: Int) {
        for (day in days) {
            // At most the days whose index equals startDay become the start day; an unmatched
            // value leaves no day fixed.
            day.startDay = day.index == startDay
        }

        // The listener fires before the refresh, so it sees the new start day counted as selected.
        notifySelectionChanged()
        this.notifyDataSetChanged()
    }

    /**
     * Notifies the listener with the currently selected days.
     *
     * Selection is computed as `selected == true || startDay == true`.
     */
    private fun notifySelectionChanged() {
        listener?.onDaysSelected(getSelectedDays())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recurring_ride_item_layout, parent, false)
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val day = days[position]
        val holder1 = holder as DayViewHolder

        holder1.textView.setText(day.letter)
        // A start day shows as selected even if its own selected flag is false, matching
        // getSelectedDays.
        holder1.textView.setSelected(day.selected == true || day.startDay == true)
        // Non-operating days and the start day are disabled, which makes onItemClick ignore taps
        // on them.
        holder1.textView.setEnabled(day.startDay != true && day.operating == true)
        holder1.textView.setContentDescription(day.displayName)
        // The click handler captures this item, so rebinding a recycled holder replaces it with
        // the new day.
        holder1.textView.setOnClickListener { v -> onItemClick(day, this, v) }
    }

    /**
     * Returns the currently selected days.
     */
    fun getSelectedDays(): List<DayOfWeek> {
        return days.filter { day -> day.selected == true || day.startDay == true }
    }

    /**
     * Marks the provided days as selected (if they exist in the current dataset),
     * then notifies the listener and refreshes the UI.
     *
     * Note: day matching is done by [DayOfWeek.index].
     */
    fun setSelectedDays(selectedDays: List<DayOfWeek>?) {
        if (selectedDays == null) return
        // This only ever sets selected to true; days absent from selectedDays keep their earlier
        // state, and a null list changes nothing and does not notify.
        for (day in days) {
            for (selected in selectedDays) {
                if (day.index == selected.index) {
                    day.selected = true
                    break
                }
            }
        }
        LOG.debug("setSelectedDays items: $days")
        notifySelectionChanged()
        this.notifyDataSetChanged()
    }

    /**
     * View holder for a single day tile.
     */
    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById<CustomTextView>(ViewIds.tvDay)
    }

    companion object {

        private val LOG = ViaLogger.getLogger(DayOfWeekAdapter::class.java)

        /**
         * Toggles selection on click and updates listener.
         *
         * Click is ignored if the view is disabled (non-operating day or fixed start day).
         */
        private fun onItemClick(day: DayOfWeek, adapter: DayOfWeekAdapter, v: View) {
            if (v.isEnabled) {
                // The view's selected state is flipped first and then copied to the model, so the
                // tile and the day stay in step without a rebind.
                v.isSelected = !v.isSelected
                day.selected = v.isSelected
                adapter.notifySelectionChanged()
            }
        }
    }
}
