/*
 * Two tab values; containsType matches a string against constant names exactly and
 * case-sensitively, so null gives false.
 */
package via.rider.frontend.entity.ride.recurring

enum class NextRidesVisibleTab {
    RIDE_LIST,
    CALENDAR;

    companion object {
        @JvmStatic
        fun containsType(type: String?): Boolean {
            return values().any { it.name == type }
        }
    }
}
