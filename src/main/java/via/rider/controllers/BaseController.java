/*
 * Ties a controller's event-bus subscription to the screen's lifecycle: onResume subscribes when
 * shouldRegisterEventBus says so, and onPause unsubscribes. The registered flag makes both calls
 * idempotent. Repeated resumes never register twice, and a pause with no registration before it
 * never calls unregister.
 */
package via.rider.controllers;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

/**
 * The base of every controller the map screen keeps in RideViewsDispatcher: it follows the
 * screen's pause / resume and, when a subclass asks for it, is subscribed to the event bus only
 * while the screen is resumed.
 */
public abstract class BaseController {
    private static final ViaLogger logger = ViaLogger.getLogger(BaseController.class);
    /**
     * Records whether this instance is on the bus, so onPause only undoes what onResume did.
     */
    private boolean registered = false;

    public void onResume() {
        // The decision is made on every resume, so a subclass whose answer changes is subscribed
        // from its next resume on.
        if (shouldRegisterEventBus() && !registered) {
            logger.debug("Registering " + getClass().getSimpleName() + " to the event bus");
            ViaRiderApplication.getInstance().getEventBus().register(this);
            registered = true;
        }
    }

    public void onPause() {
        if (registered) {
            logger.debug("Unregistering " + getClass().getSimpleName() + " from the event bus");
            ViaRiderApplication.getInstance().getEventBus().unregister(this);
            registered = false;
        }
    }

    /**
     * Controllers with event handlers answer true, so they are subscribed while resumed.
     */
    protected boolean shouldRegisterEventBus() {
        // Any one of the three flags is enough; a subclass may also override this method directly.
        return isAutoHideEnabled() || isBookingEnabled() || isInRideMode();
    }

    /**
     * True for controllers whose views hide themselves on map gestures and booking phases.
     */
    protected boolean isAutoHideEnabled() {
        return false;
    }

    /**
     * True for the controller that drives the booking flow.
     */
    protected boolean isBookingEnabled() {
        return false;
    }

    /**
     * True for the controller of the ride in progress.
     */
    protected boolean isInRideMode() {
        return false;
    }
}
