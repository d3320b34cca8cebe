/*
 * An immutable pair of an origin class and a method name, which toString renders as
 * "Class.method".
 */
package via.rider.infra.model;

import androidx.annotation.NonNull;

/**
 * Where a request was started (class and method), so that a failure in the log can be traced back
 * to the screen or flow that sent it.
 */
public final class RequestFailureInvestigation {

    private final Class<?> origin;
    private final String method;

    public RequestFailureInvestigation(@NonNull Class<?> origin, @NonNull String method) {
        this.origin = origin;
        this.method = method;
    }

    public Class<?> getOrigin() {
        return origin;
    }

    public String getMethod() {
        return method;
    }

    @NonNull
    @Override
    public String toString() {
        // getSimpleName drops the package, so HomeActivity with method "requestRide" gives
        // "HomeActivity.requestRide". An anonymous class has an empty simple name and gives only
        // ".requestRide".
        return origin.getSimpleName() + "." + method;
    }
}
