/*
 * The two confirmation outcomes, read and written under their constant names as they stand.
 */
package via.rider.frontend.entity.ride;

/** How a prescheduled ride was confirmed: newly reserved, or an existing booking edited. */
public enum PrescheduledConfirmationType {
    RESERVED,
    EDITED
}
