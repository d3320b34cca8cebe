/*
 * The single callback through which a failed call hands over its APIError.
 */
package via.rider.infra.frontend.listeners;

import via.rider.infra.frontend.error.APIError;

/** Receives the failure of a call (a server error mapped to its APIError subclass, or a transport error). */
public interface ErrorListener {
    void onErrorResponse(APIError error);
}
