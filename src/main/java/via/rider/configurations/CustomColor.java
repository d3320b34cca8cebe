/*
 * Names the pickup, drop-off, disabled and book-ride colours, together with their pressed
 * variants, that a seasonal configuration can replace.
 */
package via.rider.configurations;

/**
 * The colours a seasonal configuration may override, named by the control and state they paint.
 */
public enum CustomColor {
    PRIMARY_PICKUP,
    PRIMARY_PICKUP_PRESSED,
    PRIMARY_DROPOFF,
    PRIMARY_DROPOFF_PRESSED,
    PRIMARY_DISABLED,
    BOOK_RIDE_BUTTON,
    BOOK_RIDE_PRESSED
}
