/*
 * Base class for every request in this package. It stores the body and the listeners through
 * BaseRequest and gives subclasses getViaApi, which Kotlin subclasses read as the property viaApi.
 */
package via.rider.frontend.request;

import androidx.annotation.Nullable;

import via.rider.frontend.ViaApi;
import via.rider.frontend.error.RiderErrors;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A call to the rider server: the subclass builds its body in the constructor and implements
 * {@code getCall()} as {@code viaApi.<method>(requestBody)}. Error answers become the
 * {@code via.rider.frontend.error} classes (see {@link RiderErrors}).
 *
 * @param <R> the response type
 * @param <B> the request body type
 */
public abstract class RiderBaseRequest<R, B> extends BaseRequest<R, B> {

    static {
        // Class initialisation runs this once, before the first subclass constructor finishes, so
        // the rider error classes are registered before any request exists.
        RiderErrors.registerAll();
    }

    protected RiderBaseRequest(B requestBody, @Nullable ResponseListener<R> responseListener,
                               @Nullable ErrorListener errorListener) {
        super(requestBody, responseListener, errorListener);
    }

    /** The rider server's Retrofit interface of the started network module. */
    protected ViaApi getViaApi() {
        // Looks the interface up through the network module on each call instead of caching it.
        return getNetworkModule().getViaApi();
    }
}
