/*
 * Hooks that BaseRequest calls on every request's success or error, in the order the builder added
 * them, before that request's listener; both hooks do nothing by default.
 */
package via.rider.infra.frontend;

import via.rider.infra.frontend.error.APIError;

/**
 * Sees every answer before the request's own listeners do (on the main thread), e.g. to react to
 * an expired session or an unsupported app version once for the whole app.
 */
public interface NetworkResponseMiddleware {

    default void onResponse(BaseRequest<?, ?> request, Object response) {
    }

    default void onError(BaseRequest<?, ?> request, APIError error) {
    }
}
