/*
 * A checked exception, so callers must handle a failed geocode; the cause may be null.
 */
package via.rider.exception;

import androidx.annotation.Nullable;

/** A place that could not be turned into an address, or an address that could not be turned into a place. */
public class GeocodeException extends Exception {

    public GeocodeException(String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
