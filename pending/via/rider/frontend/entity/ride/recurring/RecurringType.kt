package via.rider.frontend.entity.ride.recurring

/** How a prescheduled ride repeats: once (OT) or every day (D). */
enum class RecurringType {
    OT,
    D
}
