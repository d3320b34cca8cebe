package via.rider.components.timepicker.timeslots

/**
 * A no-op implementation of [DayChangeListener].
 *
 * Subclasses can override [onDayChanged].
 */
open class NoOpDayChangeListener : DayChangeListener {

    /**
     * This default implementation does nothing.
     */
    override fun onDayChanged() {
    }
}
