/*
 * Keeps controllers in a map keyed by simple class name. Each lifecycle call and API callback is
 * passed to every controller that handles it. Pause and resume reach all controllers, foreground
 * changes reach only RideView controllers, and each callback reaches controllers implementing its
 * interface. hideAllViews hides only RideView controllers whose canHide is true. HashMap iteration
 * order is unspecified, so controllers are notified in no fixed order.
 */
package via.rider.controllers;

import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.controller.CancelRideCallback;
import via.rider.interfaces.controller.AccountCallback;
import via.rider.interfaces.controller.CancellationDetailsCallback;
import via.rider.interfaces.controller.EnjoyRideStringsCallback;
import via.rider.interfaces.controller.HeartBeatCallback;
import via.rider.interfaces.TippingCallback;

/**
 * Dispatches callbacks to every registered controller that handles them.
 */
public class RideViewsDispatcher implements CancelRideCallback, EnjoyRideStringsCallback, HeartBeatCallback,
		CancellationDetailsCallback, TippingCallback, AccountCallback {
	private static final ViaLogger logger = ViaLogger.getLogger(RideViewsDispatcher.class);

	/**
	 * Keyed by simple class name, so at most one controller per class is kept.
	 */
	protected Map<String, BaseController> controllers = new HashMap<>();

	/**
	 * Lifecycle calls go to every registered controller, whatever its type.
	 */
	public void pauseControllers() {
		for (BaseController controller : controllers.values()) {
			controller.onPause();
		}
	}

	public void resumeControllers() {
		for (BaseController controller : controllers.values()) {
			controller.onResume();
		}
	}

	/**
	 * The screen came to the front (resumes every controller) or left it (pauses them).
	 */
	public void setActive(boolean active) {
		if (active) {
			resumeControllers();
		} else {
			pauseControllers();
		}
	}

	public void addController(BaseController controller) {
		logger.debug("Adding new controller: " + controller.getClass().getName());
		// Adding a second controller of the same class replaces the first. Two classes with the
		// same simple name in different packages would also replace each other.
		controllers.put(controller.getClass().getSimpleName(), controller);
	}

	/**
	 * Excludes RideLayoutsView, and views set with setCanHide(false) stay as they are.
	 */
	public void hideAllViews () {
		logger.debug("RideViews: hide all views");

		for (BaseController controller : controllers.values()) {
			if (controller instanceof RideView && !(controller instanceof RideLayoutsView)) {
				RideView rideView = (RideView) controller;
				logger.debug("RideViews: an attempt to hide " + rideView.getClass().getCanonicalName() + " canHide = " + rideView.canHide());
				if (rideView.canHide()) {
					rideView.hideView();
				}
			}
		}
	}

	/**
	 * Only RideView controllers receive foreground changes.
	 */
	public void setAppInForeground(boolean inForeground) {
		logger.debug("setAppInForeground() = " + inForeground);

		for (BaseController controller : controllers.values()) {
			if (controller instanceof RideView) {
				((RideView) controller).onAppForegroundChange(inForeground);
			}
		}
	}

	/**
	 * Every callback below follows one pattern: a controller receives it only if it implements
	 * that callback's interface, so one controller may receive several kinds.
	 */
	@Override
	public void onAccountLoaded(GetAccountResponse response) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof AccountCallback) {
				((AccountCallback) controller).onAccountLoaded(response);
			}
		}
	}

	@Override
	public void onAccountError(APIError apiError) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof AccountCallback) {
				((AccountCallback) controller).onAccountError(apiError);
			}
		}
	}

	@Override
	public void onCancelRideLoaded(CancelRideResponse response) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof CancelRideCallback) {
				((CancelRideCallback) controller).onCancelRideLoaded(response);
			}
		}
	}

	@Override
	public void onCancelRideError(APIError apiError) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof CancelRideCallback) {
				((CancelRideCallback) controller).onCancelRideError(apiError);
			}
		}
	}

	@Override
	public void onEnjoyRideStringsLoaded(GetEnjoyTheRideScreenStringsResponse response) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof EnjoyRideStringsCallback) {
				((EnjoyRideStringsCallback) controller).onEnjoyRideStringsLoaded(response);
			}
		}
	}

    @Override
    public void onEnjoyRideStringsError(APIError apiError) {
        for (BaseController controller : controllers.values()) {
            if (controller instanceof EnjoyRideStringsCallback) {
                ((EnjoyRideStringsCallback) controller).onEnjoyRideStringsError(apiError);
            }
        }
    }

    @Override
	public void onHeartBeatReceived(HeartBeatResponse response, boolean cached) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof HeartBeatCallback) {
				((HeartBeatCallback) controller).onHeartBeatReceived(response, cached);
			}
		}
	}

	@Override
	public void onHeartBeatError(APIError apiError) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof HeartBeatCallback) {
				((HeartBeatCallback) controller).onHeartBeatError(apiError);
			}
		}
	}

	@Override
	public void onCancellationDetailsLoaded(GetCancellationDetailsResponse response) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof CancellationDetailsCallback) {
				((CancellationDetailsCallback) controller).onCancellationDetailsLoaded(response);
			}
		}
	}

	@Override
	public void onCancellationDetailsError(APIError apiError) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof CancellationDetailsCallback) {
				((CancellationDetailsCallback) controller).onCancellationDetailsError(apiError);
			}
		}
	}

	@Override
	public void onTippingLoaded(TippingResponse tippingResponse) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof TippingCallback) {
				((TippingCallback) controller).onTippingLoaded(tippingResponse);
			}
		}
	}

	@Override
	public void onTippingError2(APIError error) {
		for (BaseController controller : controllers.values()) {
			if (controller instanceof TippingCallback) {
				((TippingCallback) controller).onTippingError2(error);
			}
		}
	}

}
