/*
 * The single callback that hands over a successful call's parsed body.
 */
package via.rider.infra.frontend.listeners;

/** Receives the parsed body of a successful call, on the main thread. */
public interface ResponseListener<T> {
    void onResponse(T response);
}
