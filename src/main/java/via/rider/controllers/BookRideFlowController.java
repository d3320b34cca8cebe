/*
 * Drives the booking buttons of the ride flow. It wires the pickup, dropoff, confirm, back-step,
 * cancel and back buttons to listeners that post events on the application event bus or dispatch
 * to the state machine. It then shows, hides and enables those buttons as setButtonType moves
 * between button types. setButtonType is the main path: it changes visibility for each type,
 * records the booking phase, posts that phase and only then stores the new type, so each case
 * compares against the previous one. Event-bus subscribers and map camera callbacks adjust single
 * buttons, such as blocking touches on pickup and dropoff while the camera moves.
 */
package via.rider.controllers;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import maacom.saptco.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.SafeClickListener;
import via.rider.configurations.CustomColor;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.BuyMoreRidesEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.DropoffButtonEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.ProposalTimerStartedEvent;
import via.rider.eventbus.event.QrCodeScanEvent;
import via.rider.eventbus.event.RefreshButtonsEvent;
import via.rider.eventbus.event.SetDropoffEvent;
import via.rider.eventbus.event.SetPickupEvent;
import via.rider.eventbus.event.ShowCancelProposalEvent;
import via.rider.eventbus.event.SuggestedProposalHideEvent;
import via.rider.eventbus.event.ConfirmProposalEvent2;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.interfaces.controller.CancelRideCallback;
import via.rider.interfaces.controller.CancellationDetailsCallback;
import via.rider.interfaces.MapCameraListener;
import via.rider.repository.RideRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.statemachine.StateMachineHolder;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.statemachine.Event;

/**
 * Acts as its own touch listener so it can be attached to the pickup and dropoff buttons during
 * camera moves; the cancellation and cancel-ride callbacks only log or do nothing.
 */
public class BookRideFlowController extends BaseController implements CancellationDetailsCallback, CancelRideCallback, MapCameraListener, View.OnTouchListener {

    protected static final ViaLogger LOG = ViaLogger.getLogger(BookRideFlowController.class);

    /**
     * Last type applied by setButtonType. It starts as PICKUP, so a first setButtonType(PICKUP)
     * leaves pickup clickability alone, while a first DROPOFF runs afterSettingPickup.
     */
    private ButtonType buttonType = ButtonType.PICKUP;

    /**
     * Button layouts that setButtonType can apply; NO_BUTTON and ACCEPTING_PROPOSAL share one case
     * and differ only in whether pickup and dropoff collapse or keep their space.
     */
    public enum ButtonType {
        NO_BUTTON,
        PICKUP,
        DROPOFF,
        CONFIRM_PROPOSAL,
        ACCEPTING_PROPOSAL
    }

    /**
     * NONE until setButtonType or setBookingPhase changes it. PICKUP and DROPOFF set PU_DO,
     * CONFIRM_PROPOSAL sets PROPOSAL, and the other two types leave it as it was.
     */
    private BookingPhase bookingPhase = BookingPhase.NONE;

    /**
     * May be null, as may dropoffButton; the constructor skips listener and background setup for a
     * missing one.
     */
    @Nullable
    private CustomButton pickupButton;
    @Nullable
    private CustomButton dropoffButton;
    protected CustomButton rideButton;
    private View cancelProposalButton;
    private CustomButton cancelAcceptedButton;
    private CustomButton backButton;

    /**
     * Public and not assigned in this class; hideProposalProgressBar checks it for null before
     * use.
     */
    public View proposalProgressBar;
    protected RideRepository rideRepository;

    /**
     * Width in pixels of the default display, read once in the constructor.
     */
    protected int screenWidth;

    public SafeClickListener pickupClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            postEvent(new SetPickupEvent());
        }
    };

    public SafeClickListener dropoffClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            postEvent(new SetDropoffEvent());
        }
    };

    public SafeClickListener confirmClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            postEvent(new ConfirmProposalEvent2());
        }
    };

    public SafeClickListener previousStepClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Goes to the state machine instead of the event bus, so this back step is handled by
            // whatever reacts to FlowTrackerPreviousStepEvent.
            StateMachineHolder.getInstance().dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class));
        }
    };

    public SafeClickListener cancelClickListener = new SafeClickListener() {
        @Override

        public void onSafeClick(View v) {
            // Further taps are blocked only when online with a stored ride id; otherwise the
            // button stays clickable. The cancel event is posted in every case, and
            // showCancelProposalButton is what makes the button clickable again.
            if(ConnectivityUtils.isConnected(BookRideFlowController.this.getContext())) {
                if (rideRepository != null && rideRepository.getRideId().isPresent()) {
                    LOG.debug("BOOK_FLOW, onCancelAcceptedProposal cancel button CLICKABLE = false");
                    setCancelProposalClickable(false);
                }
            }
            postEvent(new CancelAcceptedProposalEvent());
        }
    };

    private SafeClickListener closeSuggestionsClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            postEvent(new QrCodeScanEvent());
        }
    };

    public BookRideFlowController(@Nullable CustomButton pickupButton, @Nullable CustomButton dropoffButton, CustomButton rideButton, View proposalButton, CustomButton acceptedButton, CustomButton backButton, RelativeLayout proposalDetails) {
        // getContext returns the application instance, so it works here before any field is set.
        rideRepository = new RideRepository(getContext());

        this.pickupButton = pickupButton;
        this.dropoffButton = dropoffButton;
        this.rideButton = rideButton;
        this.cancelProposalButton = proposalButton;
        this.cancelAcceptedButton = acceptedButton;
        this.backButton = backButton;

        if (pickupButton != null) {
            pickupButton.setOnClickListener(pickupClickListener);
        }

        if (dropoffButton != null) {
            dropoffButton.setOnClickListener(dropoffClickListener);
        }

        // These four buttons have no null check, so they must be passed non-null.
        rideButton.setOnClickListener(confirmClickListener);
        cancelProposalButton.setOnClickListener(previousStepClickListener);
        cancelAcceptedButton.setOnClickListener(cancelClickListener);
        backButton.setOnClickListener(closeSuggestionsClickListener);

        // Screen size comes from the application context's window manager; only the x value is
        // kept, e.g. 1080 on a 1080x2340 screen.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        applyTypeface();

        // Each entry maps a state attribute to a color: pressed first, then not enabled (negative
        // attribute), then the entry keyed -1 carrying the normal pickup color.
        ArrayList<Pair<Integer, CustomColor>> colorPickup = new ArrayList<Pair<Integer, CustomColor>>() {
            {
                add(new Pair<>(android.R.attr.state_pressed, CustomColor.PRIMARY_PICKUP_PRESSED));
                add(new Pair<>(-android.R.attr.state_enabled, CustomColor.PRIMARY_DISABLED));
                add(new Pair<>(-1, CustomColor.PRIMARY_PICKUP));
            }
        };

        if (pickupButton != null) {
            pickupButton.setBackground(SeasonalConfigRepository.getInstance().getButtonColoredStateListDrawable(getContext(), colorPickup));
        }

        // Same layout as colorPickup, with the dropoff colors.
        ArrayList<Pair<Integer, CustomColor>> colorDropoff = new ArrayList<Pair<Integer, CustomColor>>() {
            {
                add(new Pair<>(android.R.attr.state_pressed, CustomColor.PRIMARY_DROPOFF_PRESSED));
                add(new Pair<>(-android.R.attr.state_enabled, CustomColor.PRIMARY_DISABLED));
                add(new Pair<>(-1, CustomColor.PRIMARY_DROPOFF));
            }
        };

        if (dropoffButton != null) {
            dropoffButton.setBackground(SeasonalConfigRepository.getInstance().getButtonColoredStateListDrawable(getContext(), colorDropoff));
        }
    }

    /**
     * Posted after each GONE or VISIBLE change of pickup or dropoff; the keep-space hides post
     * nothing.
     */
    private void postRefresh(){
        postEvent(new RefreshButtonsEvent());
    }

    /**
     * Run when leaving PICKUP for DROPOFF: pickup is made clickable and dropoff unclickable.
     * onHideDropoffSuggestions is one path that makes dropoff clickable again.
     */
    private void afterSettingPickup() {
        LOG.debug("BOOK_FLOW, afterSettingPickup, setPickupButtonClickable = true");
        setPickupButtonClickable(true);
        LOG.debug("BOOK_FLOW, afterSettingPickup, setDropoffButtonClickable = false");
        setDropoffButtonClickable(false);
    }

    public BookingPhase getBookingPhase() {
        return bookingPhase;
    }

    protected Context getContext() {
        return ViaRiderApplication.getInstance();
    }

    @Override
    protected boolean isBookingEnabled() {
        return true;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Both this and showCancelProposalButton post ShowCancelProposalEvent, so the event by itself
     * does not say which of the two happened.
     */
    public void hideCancelProposalButton() {
        cancelProposalButton.setVisibility(View.INVISIBLE);
        postEvent(new ShowCancelProposalEvent());
    }

    public void hideProposalProgressBar() {
        LOG.debug("BOOK_FLOW, hideProposalProgressBar()");
        if (proposalProgressBar != null) {
            proposalProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void hideProposalUi() {
        hideCancelProposalButton();
        hideProposalProgressBar();
    }

    public void hideSetDropoffButton() {
        LOG.debug("BOOK_FLOW, hideSetDropoffButton()");
        dropoffButton.setVisibility(View.GONE);
        postRefresh();
    }

    public void hidePickupButton() {
        pickupButton.setVisibility(View.GONE);
        postRefresh();
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike the GONE in hideSetDropoffButton, and
     * posts no refresh.
     */
    public void hideDropoffButtonKeepSpace() {
        dropoffButton.setVisibility(View.INVISIBLE);
    }

    public void hidePickupButtonKeepSpace() {
        pickupButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes a disabled state and restores the default label; called on buy-more-rides and when
     * dropoff becomes unset.
     */
    public void resetDropoffButton() {
        dropoffButton.setEnabled(true);
        dropoffButton.setText(R.string.set_dropoff);
    }

    protected void postEvent(@NonNull Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    public void setBookingPhase(BookingPhase bookingPhase) {
        this.bookingPhase = bookingPhase;
    }

    /**
     * The font asset path comes from a localized string resource, so the typeface can differ per
     * locale; only rideButton receives it.
     */
    public void applyTypeface() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.typeface_regular));
        rideButton.setTypeface(font);
    }

    public void setCancelProposalClickable(boolean isEnabled) {
        cancelAcceptedButton.setClickable(isEnabled);
    }

    public void setRideButtonBackground(int resId) {
        rideButton.setBackgroundResource(resId);
    }

    public void setRideButtonText(String text) {
        rideButton.setText(text);
    }

    public void setRideButtonTextColor(int color) {
        rideButton.setTextColor(color);
    }

    /**
     * Example: current PICKUP with newType DROPOFF runs afterSettingPickup, shows dropoff and
     * hides pickup (two RefreshButtonsEvents), sets PU_DO, posts PU_DO, then stores DROPOFF. The
     * phase is posted even for types that leave it unchanged.
     */
    public void setButtonType(ButtonType newType) {
        LOG.debug("BOOK_FLOW, prev type = " + buttonType + "; new type = " + newType);
        switch (newType) {
            case PICKUP:
                // Pickup is forced clickable only when arriving from another type; re-applying
                // PICKUP keeps its current clickability.
                if (buttonType != ButtonType.PICKUP) {
                    LOG.debug("BOOK_FLOW, setCurrentButtonType, setPickupButtonClickable = true");
                    setPickupButtonClickable(true);
                }
                showPickupButton();
                hideSetDropoffButton();
                bookingPhase = BookingPhase.PU_DO;
                break;
            case DROPOFF:
                if (buttonType == ButtonType.PICKUP) {
                    afterSettingPickup();
                }
                showSetDropoffButton();
                hidePickupButton();
                bookingPhase = BookingPhase.PU_DO;
                break;
            case CONFIRM_PROPOSAL:
                hidePickupButton();
                hideSetDropoffButton();
                showCancelProposalButton();
                bookingPhase = BookingPhase.PROPOSAL;
                break;
            case NO_BUTTON:
            case ACCEPTING_PROPOSAL:
                // ACCEPTING_PROPOSAL keeps the space of pickup and dropoff with INVISIBLE;
                // NO_BUTTON removes them with GONE and posts refreshes. Both hide the
                // cancel-proposal button.
                if(ButtonType.ACCEPTING_PROPOSAL.equals(newType)){
                    hidePickupButtonKeepSpace();
                    hideDropoffButtonKeepSpace();
                }else {
                hidePickupButton();
                hideSetDropoffButton();}
                hideCancelProposalButton();
                break;
            default:
                break;
        }
        // buttonType is updated last so that each case above compares against the previous type.
        postEvent(bookingPhase);
        buttonType = newType;
    }

    public void setDropoffButtonClickable(boolean isClickable) {
        dropoffButton.setClickable(isClickable);
    }

    public void setPickupButtonClickable(boolean isClickable) {
        LOG.debug("setPickupButtonClickable: " + isClickable);
        pickupButton.setClickable(isClickable);
    }

    /**
     * Also makes cancelAcceptedButton clickable again, which the cancel listener may have turned
     * off.
     */
    public void showCancelProposalButton() {
        LOG.debug("BOOK_FLOW, showCancelProposalButton, cancel accepted CLICKABLE = true");
        cancelProposalButton.setVisibility(View.VISIBLE);
        setCancelProposalClickable(true);
        postEvent(new ShowCancelProposalEvent());
    }

    public void showSetDropoffButton() {
        LOG.debug("BOOK_FLOW, showSetDropoffButton()");
        dropoffButton.setVisibility(View.VISIBLE);
        postRefresh();
    }

    protected void showPickupButton() {
        pickupButton.setVisibility(View.VISIBLE);
        postRefresh();
    }

    /**
     * Unlike the pickup and dropoff lists, there is no disabled entry, so only pressed and normal
     * colors are given.
     */
    public void applyBookRideButtonColors() {
        ArrayList<Pair<Integer, CustomColor>> colors = new ArrayList<Pair<Integer, CustomColor>>() {
            {
                add(new Pair<>(android.R.attr.state_pressed, CustomColor.BOOK_RIDE_PRESSED));
                add(new Pair<>(-1, CustomColor.BOOK_RIDE_BUTTON));
            }
        };
        rideButton.setBackground(SeasonalConfigRepository.getInstance().getButtonColoredStateListDrawable(getContext(), colors));
    }

    /**
     * Only logs; neither cancellation-details callback changes any button.
     */
    @Override
    public void onCancellationDetailsLoaded(GetCancellationDetailsResponse response) {
        LOG.debug("BOOK_FLOW, mCancelAcceptedRideButton 1, CLICKABLE = true");
    }

    @Override
    public void onCancellationDetailsError(APIError error) {
        LOG.debug("BOOK_FLOW, mCancelAcceptedRideButton 2, CLICKABLE = true");
    }

    @Override
    public void onCancelRideLoaded(CancelRideResponse response) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Those lines will disable the button from getting Touch Events
        return true;
    }

    @Override
    public void onCancelRideError(APIError error) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyMoreRides(BuyMoreRidesEvent event) {
        LOG.debug("BOOK_FLOW, reset dropoff button");
        resetDropoffButton();
    }

    /**
     * A canceled move is treated like an idle camera, so touch blocking is lifted either way.
     */
    @Override
    public void onCameraMoveCanceled() {
        onCameraIdle();
    }

    @Override
    public void onCameraIdle() {
        // Removing the touch listener lets taps reach the click listeners again.
        LOG.debug("DISABLED PICKUP BUTTON: onCameraMoveFinished()");
        pickupButton.setOnTouchListener(null);
        dropoffButton.setOnTouchListener(null);
    }

    @Override
    public void onCameraMoveStarted(int i) {

        LOG.debug("DISABLED PICKUP BUTTON: onCameraMoveStarted(). Reason: " + i);
        // For any reason value other than 1, both buttons get this controller as touch listener.
        // Its onTouch returns true and consumes each touch, so clicks are blocked until
        // onCameraIdle or onCameraMoveCanceled. A value of 1 leaves the buttons as they are.
        if (i != 1) {
            pickupButton.setOnTouchListener(this);
            dropoffButton.setOnTouchListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableDropoffButton(DropoffButtonEvent event) {
        new StringBuilder().append("BOOK_FLOW, onDisableDropoffButtonClick: setDropoffButtonClickable = ");
        event.isClickable();
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent event) {
        // Makes dropoff clickable again, undoing the setDropoffButtonClickable(false) from
        // afterSettingPickup.
        LOG.debug("BOOK_FLOW, onHideDropoffSuggestions: setDropoffButtonClickable = true");
        setDropoffButtonClickable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalTimerStarted(ProposalTimerStartedEvent event) {
        LOG.debug("BOOK_FLOW, onProposalTimerStarted: show progress");
        getContext().getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
        event.shouldShowProgress();
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartDropoffSuggestions(PickupDropoffAddressBarController.DropoffState event) {
        // Only DROPOFF_NOT_SET acts; the other states are ignored.
        switch (event) {
            case DROPOFF_NOT_SET:
                LOG.debug("BOOK_FLOW, reset dropoff button");
                resetDropoffButton();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuggestedProposalHide(SuggestedProposalHideEvent event) {
        // Hides only the progress bar; the cancel-proposal button is left as it is.
        hideProposalProgressBar();
    }
}
