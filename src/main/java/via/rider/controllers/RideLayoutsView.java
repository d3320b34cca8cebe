/*
 * Shows both ride layouts whenever the camera comes to rest or its move is cancelled. Hides both
 * when a user gesture starts moving the map during PU_DO. The phase comes from the last
 * BookingPhase event and starts at NONE, so gesture hiding happens only after a PU_DO event. Any
 * other phase shows both layouts again.
 */
package via.rider.controllers;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import via.rider.eventbus.event.BookingPhase;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.MapCameraListener;
import via.rider.util.NetworkUtils;

/**
 * A controller for the RideLayouts (upper and lower layouts).
 * Hide / show the layouts on low-level events (map camera / booking phase).
 */
public class RideLayoutsView extends BaseController implements MapCameraListener {

	private static final ViaLogger logger = ViaLogger.getLogger(RideLayoutsView.class);
	private RelativeLayout upperLayout;
	private RelativeLayout lowerLayout;

	private BookingPhase bookingPhase = BookingPhase.NONE;

	public RideLayoutsView(@NonNull RelativeLayout upperLayout, @NonNull RelativeLayout lowerLayout) {
		this.upperLayout = upperLayout;
		this.lowerLayout = lowerLayout;
	}

	@Override
	public void onCameraIdle() {
		logger.debug("RideViews: onCameraMoveFinished()");

		NetworkUtils.showView(upperLayout);
		NetworkUtils.showView(lowerLayout);
	}

	@Override
	protected boolean isAutoHideEnabled() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBookingPhaseChange(BookingPhase bookingPhase) {
		logger.debug("RideViews: Booking phase: " + bookingPhase);

		// Leaving PU_DO brings back layouts that a gesture may have hidden, while entering PU_DO
		// leaves visibility as it is.
		if (!bookingPhase.equals(BookingPhase.PU_DO)) {
			NetworkUtils.showView(upperLayout);
			NetworkUtils.showView(lowerLayout);

		}

		// Stored after the check, so onCameraMoveStarted sees the new phase from now on.
		this.bookingPhase = bookingPhase;
	}

	@Override
	public void onCameraMoveCanceled() {
		// A cancelled move restores the layouts exactly as an idle camera does.
		onCameraIdle();
	}

	@Override
	public void onCameraMoveStarted(int reason) {
		logger.debug("RideViews: onCameraMoveStarted(). Reason = " + reason + " BookingPhase = " + bookingPhase);

		// reason == 1 == REASON_GESTURE. will be used whenever the user performs a gesture on the map
		// (panning, scrolling, etc).
		if (bookingPhase.equals(BookingPhase.PU_DO) && reason == 1) {
			NetworkUtils.hideView(upperLayout);
			NetworkUtils.hideView(lowerLayout);
		}
	}
}
