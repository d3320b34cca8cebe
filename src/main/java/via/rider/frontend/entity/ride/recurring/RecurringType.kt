/*
 * Repeat codes. value returns the constant's name, so renaming a constant changes the code sent.
 */
package via.rider.frontend.entity.ride.recurring

/** How a prescheduled ride repeats: once (OT) or every day (D). */
enum class RecurringType {
    OT,
    D;

    /** The code the server and analytics use for the repeat method. */
    val value: String
        get() = name
}
