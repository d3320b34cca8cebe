package via.rider.controllers;

/**
 * The base of the map screen's legacy controllers. {@link RideViewsDispatcher} holds them and
 * passes the screen's pause and resume on; a controller overrides the hooks it needs.
 */
public abstract class BaseController {

    /** The screen went to the background. */
    public void onPause() {
    }

    /** The screen came back to the foreground. */
    public void onResume() {
    }
}
