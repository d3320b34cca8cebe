/*
 * Receives the APIError of every failed request and logs it at a level chosen by its kind. It also
 * keeps the latest AuthError and UnsupportedAppVersion, which callers read later through the
 * getters.
 */
package via.rider.frontend.response;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.NetworkResponseMiddleware;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * The rider app's view of every answer before the request's own listeners: logs failures by kind
 * and remembers the last session and app-version refusals for the app to act on.
 */
public class RiderResponseMiddleware implements NetworkResponseMiddleware {

    private static final ViaLogger LOG = ViaLogger.getLogger(RiderResponseMiddleware.class);

    private final Context context;
    /**
     * Marked volatile so a getter called on another thread sees the error that onError stored most
     * recently. Each new refusal replaces the previous one, and nothing here clears it.
     */
    @Nullable
    private volatile AuthError lastAuthError;
    @Nullable
    private volatile UnsupportedAppVersion lastUnsupportedAppVersion;

    public RiderResponseMiddleware(Context context) {
        this.context = context;
    }

    @Override
    public void onError(BaseRequest<?, ?> request, APIError error) {
        String name = request.getClass().getSimpleName();
        // The checks run in this order, so an error matching several of these types is handled by
        // the first match only. Anything unmatched is logged as an error together with its class
        // name.
        if (error instanceof AuthError) {
            lastAuthError = (AuthError) error;
            LOG.warning(name + ": session refused: " + error.getMessage());
        } else if (error instanceof UnsupportedAppVersion) {
            lastUnsupportedAppVersion = (UnsupportedAppVersion) error;
            LOG.warning(name + ": app version refused: " + error.getMessage());
        } else if (error instanceof TException) {
            LOG.warning(name + ": no answer: " + error.getMessage());
        } else {
            LOG.error(name + ": " + error.getClass().getSimpleName() + ": " + error.getMessage());
        }
    }

    @Nullable
    public AuthError getLastAuthError() {
        return lastAuthError;
    }

    @Nullable
    public UnsupportedAppVersion getLastUnsupportedAppVersion() {
        return lastUnsupportedAppVersion;
    }

    public Context getContext() {
        return context;
    }
}
