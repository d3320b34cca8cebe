/*
 * Drives a ride-proposals drawer that shows one of several content modes: a spinner, a proposals
 * list inside a bottom sheet, a scheduler, an error message, booking details or extra passengers.
 * The current viewType selects which child view is measured to size the drawer. The measurement
 * uses availableWidth and screenHeight, which are set in initViews. initViews must run before any
 * other method, because it binds every view field and the feature-toggle repository. Height
 * changes in the scheduler, details and passengers children trigger updateZoomButtonMargin, and
 * then a MapCameraPaddingEvent is posted on the application event bus so the map can re-pad.
 * hidePricingBreakdown and resetInitialState recompute visibilities and the sheet's peek height
 * from the proposals adapter's item count.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import maacom.saptco.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.proposals.ProposalsAdapter;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.eventbus.event.NextButtonClickEvent;
import via.rider.eventbus.event.MapCameraPaddingEvent;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.KioskModeManager;
import via.rider.model.ProposalZoomType;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.ProfileUtils;

/**
 * Also acts as the scheduler's flipper listener, registered in initViews, but its onSectionChanged
 * callback only logs the section number.
 */
public class SuggestedProposalView extends BaseLayoutView implements ProposalPreschedulingView.ScheduleFlipperListener {
    private static final ViaLogger logger = ViaLogger.getLogger(SuggestedProposalView.class);
    private RelativeLayout animationContainer;
    private View errorContainer;
    private View progressContainer;
    private ProposalProfilePaymentView profilePaymentView;
    private View preschedulingContainer;
    private ProposalPreschedulingView proposalPreschedulingView;
    private View showSchedulerButton;
    private View schedulerButtonProgress;
    private ImageView schedulerSpinnerImage;
    private CustomButton setScheduleButton;
    private PricingBreakdownView pricingBreakdownView;
    private ProposalZoomButton proposalZoomButton;
    private BookingDetailsView bookingDetailsView;
    private ExtraPassengersView extraPassengersView;
    private CustomButton nextButton;

    /**
     * The current content mode: it picks the measured child in calculateBottomViewHeight and gates
     * the scheduler and payment rows; null makes height calculation return the cached value.
     */
    private ViewType viewType;
    /**
     * Only returned by getStableViewType here.
     */
    private ViewType stableViewType;

    /**
     * Selection method chosen on a scheduler tab
     */
    private String selectedTimeslotMethod;

    private View flowTrackingHeaderView;
    private RecyclerView proposalsRecyclerView;
    private LinearLayoutManager layoutManager;
    private View scrollIndicatorView;
    private View scrollIndicatorBackground;
    private View bottomButtonView;
    private ProposalsAdapter proposalsAdapter;
    private ProposalSpinnerView proposalsSpinnerView;
    private CoordinatorLayout proposalsCoordinatorLayout;
    /**
     * Last computed drawer height; calculateBottomViewHeight returns it unchanged when viewType is
     * null, so it starts at 0.
     */
    private int bottomViewHeight;
    /**
     * Zero means not yet measured; getItemHeight fills it once and reuses it.
     */
    private int itemHeight;
    /**
     * Visibility value applied to the header in hidePricingBreakdown, just before the header
     * height is measured for the peek height.
     */
    private int flowTrackingVisibility;
    private String proposalsHeaderText;

    /**
     * Extra occupied height subtracted in getMinItemsToShow; set through setAdditionalPadding.
     */
    private int additionalPadding;
    /**
     * Screen width minus the drawer's side paddings, used as the exact width when measuring
     * children.
     */
    private int availableWidth;
    /**
     * Full display height, used as the upper bound when measuring children and as the base for the
     * 35% rule in getMinItemsToShow.
     */
    private int screenHeight;
    private FeatureToggleRepository featureToggleRepository;

    private RelativeLayout bottomSheetLayout;
    /**
     * Cast from the generic behavior in initViews, so the layout's bottom sheet must use this
     * behavior class or that cast throws ClassCastException.
     */
    private UserLockBottomSheetBehavior bottomSheetBehavior;

    /**
     * Identical to the details and passengers handlers: the zoom button margin is recomputed
     * before the camera-padding event is posted, so listeners see the new drawer height; the Void
     * argument only fits the observer signature.
     */
    private void onSchedulerHeightChanged(Void aVoid) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new MapCameraPaddingEvent());
    }

    private void onPassengersHeightChanged(Void aVoid) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new MapCameraPaddingEvent());
    }

    private void onDetailsHeightChanged(Void aVoid) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new MapCameraPaddingEvent());
    }

    protected SuggestedProposalView() {
        super(null, null);
    }

    /**
     * Every id looked up in initViews must exist in this layout.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_layout;
    }

    /**
     * Each constant maps to the child measured in calculateBottomViewHeight; DETAILS measures the
     * booking details view and PASSENGERS the extra passengers view.
     */
    public enum ViewType {
        /**
         * Empty view with Booking spinner
         */
        SPINNER,
        /**
         * Proposal view with proposals
         */
        PROPOSALS,
        /**
         * Proposal view with prescheduling layout
         */
        SCHEDULER,

        /**
         * Error message view
         */
        ERROR,
        DETAILS,
        PASSENGERS
    }

    /**
     * This method applies rounded outline and hides corners to the view
     *
     * @param view        view, on which we will be setting our outline
     * @param roundedArea specifies, which side of the view where we expect corners to become rounded. For example
     *                    if {@link ProposalsViewOutlineProvider.RoundedArea#TOP} is used, top corners of the view will be rounded
     */
    private void applyRoundedOutline(@NonNull View view, @NonNull ProposalsViewOutlineProvider.RoundedArea roundedArea) {
        // Clipping is what makes the children follow the rounded corners; the outline alone would
        // only shape shadows.
        view.setOutlineProvider(new ProposalsViewOutlineProvider(roundedArea));
        view.setClipToOutline(/* clip to outline */true);
    }

    /**
     * The enable observer touches nextButton, so this must run after nextButton is bound in
     * initViews.
     */
    private void bindPassengersView() {
        extraPassengersView = findViewById(R.id.extraPassengersView);
        extraPassengersView.setOnViewHeightChangeObserver(passengerHeight -> onPassengersHeightChanged(passengerHeight));
        // The passengers view decides when Next is usable; updateNextButtonEnabled applies both
        // enabled state and alpha.
        extraPassengersView.setEnableNextButtonObserver(enableButton -> updateNextButtonEnabled(enableButton));
    }

    private void bindBookingDetailsView() {
        bookingDetailsView = findViewById(R.id.bookingDetailsView);
        bookingDetailsView.setOnViewHeightChangeObserver(detailsHeight -> onDetailsHeightChanged(detailsHeight));
        // Shares the Next button with the passengers view; whichever observer fires last sets its
        // state.
        bookingDetailsView.setEnableNextButtonObserver(enableButton -> updateNextButtonEnabled(enableButton));
    }

    /**
     * True when the manager's mode flag is on and either the proposals or the error view is shown.
     */
    private boolean isProposalsOrErrorState() {
        // A null viewType yields false, because equals on the constant with null returns false.
        return KioskModeManager.Companion.isEnabled() && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    /**
     * Reads featureToggleRepository, so it needs initViews to have created it first.
     */
    private boolean shouldShowPrescheduling() {
        /*
         * Conditions below must be met in order to show scheduler button:
         * 1. PreSchedulingRidesToggle must be enabled
         * 2. On-demand booking must not be blocked, or PreschedulingTimeslots must contain both types (immediate and schedule) of timeslots.
         * 3. ViewType PROPOSALS or ERROR
         */
        return featureToggleRepository.allowPreschedulingRides() && (!featureToggleRepository.shouldBlockOnDemandBooking() || PreschedulingTimeslotsRepository.getInstance().containsBothImmediateAndScheduleBookingTypes()) && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    private void updatePreschedulingVisibility() {
        // The container is hidden when the scheduler itself is visible, or when
        // isProposalsOrErrorState is false and the scheduler button is not visible. Example: the
        // mode flag is off, the scheduler is GONE and the button is VISIBLE, so the container is
        // VISIBLE; with the button GONE, it becomes GONE.
        preschedulingContainer.setVisibility(proposalPreschedulingView.getVisibility() == VISIBLE || (!isProposalsOrErrorState() && showSchedulerButton.getVisibility() != VISIBLE) ? GONE : VISIBLE);
    }


    /**
     * This method measures height of bottom button view
     *
     * @return height of bottom button view
     */
    private int getBottomButtonViewHeight() {
        return measureViewHeight(bottomButtonView);
    }

    /**
     * Peek height is the list rows, capped at getMinItemsToShow, plus the corner radius and top
     * margin, plus the bottom button margin when the mode flag is off. With a null adapter only
     * the extras remain.
     */
    private int getBottomSheetViewPeekHeight() {
        int proposalsHeight = 0;
        if (proposalsAdapter != null) {
            int proposalsSize = proposalsAdapter.getItemCount();
            int itemH = getItemHeight();
            // Example: 6 items with a minimum of 4 and itemH 100 give 400; 2 items give 200.
            if (proposalsSize > getMinItemsToShow())
                proposalsHeight = getMinItemsToShow() * itemH;
            else proposalsHeight = proposalsAdapter.getItemCount() * itemH;
        }
        // This bottom margin matches the recycler bottom padding set in initViews under the same
        // flag.
        return proposalsHeight + getExtraHeightForBottomSheet() + (!KioskModeManager.Companion.isEnabled() ? getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom) : 0);
    }

    private int getErrorContainerViewHeight() {
        return measureViewHeight(errorContainer);
    }

    private int getExtraHeightForBottomSheet() {
        // The sum of the corner radius and the list's top margin; calculateBottomViewHeight
        // subtracts all or part of it back out.
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }


    /**
     * This method obtains height of prescheduling view
     *
     * @return height of prescheduling view
     */
    private int getSchedulerViewHeight() {
        return measureViewHeight(proposalPreschedulingView);
    }

    /**
     * This method measures height of the spinner view
     *
     * @return height of the spinner view
     */
    private int getSpinnerViewHeight() {
        return measureViewHeight(proposalsSpinnerView);
    }

    /**
     * Maps the mode to its content view; DETAILS has none and returns null, and ERROR is also the
     * default. viewType must be non-null, since switching on a null enum throws
     * NullPointerException.
     */
    private View getViewToHide() {
        View viewToHide = null;
        switch (viewType) {
            case SPINNER:
                viewToHide = proposalsSpinnerView;
                break;

            case PROPOSALS:
                viewToHide = proposalsCoordinatorLayout;
                break;
            case SCHEDULER:
                viewToHide = proposalPreschedulingView;
                break;
            case DETAILS:
                viewToHide = null;
                break;
            case PASSENGERS:
                viewToHide = extraPassengersView;
                break;
            case ERROR:
            default:
                viewToHide = errorContainer;
                break;
        }
        return viewToHide;
    }

    /**
     * This method calculates height of bottom view, depending on the current view type.
     *
     * @param defaultMode - only written to the log
     * @return calculated height
     */
    private int calculateBottomViewHeight(boolean defaultMode) {
        // Each branch adds the bottom button row and the drawer paddings to the measured content,
        // then stores the result in bottomViewHeight.
        if (viewType != null) {
            logger.debug("roposal Drawer: calculateBottomViewHeight, isDefault = " + defaultMode + "; ViewType = " + viewType);
            switch (viewType) {
                case SPINNER:
                    bottomViewHeight = getSpinnerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;

                case PROPOSALS:
                    logger.debug("CHECK_NEW_PROPOSAL, defaultMode = " + defaultMode);
                    // The peek height is computed the same way the sheet uses it, with the flow
                    // tracking header height added on top.
                    int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
                    bottomSheetViewPeekHeight += getFlowTrackingHeaderHeight();

                    boolean greaterThanMinimum = proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow();
                    int bottomButtonViewHeight = getBottomButtonViewHeight();
                    // A long list subtracts only the top margin; a short one subtracts the whole
                    // radius-plus-margin extra. Example: radius 16, margin 8, bottom margin 10,
                    // itemH 100, padding 12, button 60, no header. Two items give peek 234, so the
                    // height is 234+60+12-24=282. Six items with a minimum of 4 give peek 434, so
                    // the height is 434+60+12-8=498.
                    bottomViewHeight = bottomSheetViewPeekHeight + bottomButtonViewHeight + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) - (greaterThanMinimum ? getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) : getExtraHeightForBottomSheet());

                    logger.debug(String.format("calculateBottomViewHeight bottomSheetViewPeekHeight %s, greaterThanMinItemsToShow %s, bottomButtonViewHeight %s, mBottomHeight %s", bottomSheetViewPeekHeight, greaterThanMinimum, bottomButtonViewHeight, bottomViewHeight));
                    break;

                case SCHEDULER:
                    bottomViewHeight = getSchedulerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case ERROR:
                    bottomViewHeight = getErrorContainerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case DETAILS:
                    bottomViewHeight = getBookingDetailsViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case PASSENGERS:
                    bottomViewHeight = getExtraPassengersViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
            }
        }

        return bottomViewHeight;
    }

    /**
     * This method sets the text on confirm schedule button.
     * When the given text is empty, the default scheduler header text is used.
     *
     * @param buttonText - text to show, may be empty
     */
    private void setScheduleButtonText(String buttonText) {
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the
        // scheduler header string.
        String finalButtonText = TextUtils.isEmpty(buttonText) ? getContext().getString(R.string.scheduler_header) : buttonText;
        setScheduleButton.setText(finalButtonText);
    }

    /**
     * Unboxing means a null Boolean from an observer throws NullPointerException here.
     */
    private void updateNextButtonEnabled(Boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
        // A disabled button is drawn at 0.2 alpha rather than hidden.
        nextButton.setAlpha(isEnabled ? RiderConsts.ENABLED_ALPHA : 0.2f);
    }

    /**
     * This method measures view height based on 100% available width and 100% available screen height
     *
     * @param view - view to measure
     * @return int measured height
     */
    private int measureViewHeight(View view) {
        // The width is forced to availableWidth, and the height may grow up to screenHeight, so
        // the result never exceeds the screen height. The view's measured size is overwritten
        // until its next layout pass.
        view.measure(View.MeasureSpec
                        .makeMeasureSpec(availableWidth,
                                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight,
                        View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    /**
     * Handles clicks on the next button
     *
     * @param v clicked view
     */
    private void onNextClicked(View v) {
        // The keyboard is hidden first, so any focused input loses it before the next step begins.
        KeyboardUtils.hideKeyboard(getContext(), nextButton);

        if (isPassengersViewVisible()) {
            // The passengers selection is posted before the generic click event.
            extraPassengersView.postSelectionEvent();
        }

        ViaRiderApplication.getInstance().getEventBus().post(new NextButtonClickEvent());
    }

    /**
     * Restores the drawer to its empty collapsed state: content views are hidden, the sheet is
     * collapsed and the zoom type reset.
     */
    public void resetInitialState() {
        logger.debug("Proposal Drawer: resetInitialState()");
        showSchedulerButtonProgress(false);
        proposalPreschedulingView.resetState();
        hideSpinner();
        proposalsCoordinatorLayout.setVisibility(GONE);
        proposalPreschedulingView.setVisibility(GONE);
        errorContainer.setVisibility(GONE);
        collapseBottomSheet();
        // Runs while the old adapter is still set, so the scroll indicator and peek height use the
        // previous item count. It also locks user dragging on the sheet and re-evaluates scheduler
        // and payment visibility.
        hidePricingBreakdown(false);
        setCurrentZoomType(ProposalZoomType.ORIGIN_DESTINATION);
        proposalsSpinnerView.reset();
        // From here on the peek height counts no rows, and setProposalsClickable does nothing.
        proposalsAdapter = null;
        Optional.empty();
    }


    public void showPaymentMethodProgress(boolean shouldShow) {
        logger.debug("Proposal Drawer: showPaymentMethodProgress = " + shouldShow);
        profilePaymentView.showPaymentMethodProgress(shouldShow);
    }

    public void refreshProfilePaymentView() {
        ProfileUtils.setupProfilePaymentView(getContext(), profilePaymentView);
    }

    public void setSchedulerButtonVisible(boolean shouldShow) {
        logger.debug("Proposal Drawer: showSchedulerBtnVisibility : " + shouldShow);
        // Keeps this row's scheduler button and the payment view's own scheduler control in step.
        showSchedulerButton.setVisibility(shouldShow ? VISIBLE : GONE);
        profilePaymentView.setSchedulerButtonVisible(shouldShow);
    }

    public void showSchedulerButtonProgress(boolean showProgress) {
        logger.debug("Proposal Drawer: showSchedulerButtonProgress = " + showProgress);
        Drawable schedulerImageDrawable = schedulerSpinnerImage.getDrawable();

        // The spinner is only animated when its drawable supports it; the progress container's
        // visibility is toggled either way.
        if (schedulerImageDrawable instanceof Animatable) {
            if (showProgress) {
                ((Animatable) schedulerImageDrawable).start();
            } else {
                ((Animatable) schedulerImageDrawable).stop();
            }
        }

        schedulerButtonProgress.setVisibility(showProgress ? VISIBLE : GONE);
    }

    public void updateZoomButtonMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) proposalZoomButton.getLayoutParams();
        // The button sits the bottom view height above the bottom, less a fixed offset. Example: a
        // height of 282 and an offset of 20 give a margin of 262. The call also refreshes the
        // cached bottomViewHeight.
        int bottomMargin = calculateBottomViewHeight(true) - getResources().getDimensionPixelOffset(R.dimen.proposal_zoom_btn_bottom_margin);
        params.setMargins(0, 0, 0, bottomMargin);
        proposalZoomButton.setLayoutParams(params);
        proposalZoomButton.requestLayout();
    }

    @Override
    public void onSectionChanged(int sectionNumber) {
        // The scheduler section change is only logged; no state changes.
        logger.debug("Proposal Drawer: onSectionClicked : " + sectionNumber);
    }

    public BookingDetailsView getBookingDetailsView() {
        return bookingDetailsView;
    }

    public int getBookingDetailsViewHeight() {
        return measureViewHeight(bookingDetailsView);
    }

    public ExtraPassengersView getExtraPassengersView() {
        return extraPassengersView;
    }

    public int getExtraPassengersViewHeight() {
        return measureViewHeight(extraPassengersView);
    }

    public int getFlowTrackingHeaderHeight() {
        // A header that is missing, INVISIBLE or GONE contributes 0.
        return flowTrackingHeaderView != null && flowTrackingHeaderView.getVisibility() == VISIBLE ? measureViewHeight(flowTrackingHeaderView) : 0;
    }

    public int getItemHeight() {
        if (itemHeight == 0) {
            // Inflated without a parent and measured once; later calls reuse the cached value,
            // even if the screen size changes.
            View viewForHeight = LayoutInflater.from(getContext()).inflate(R.layout.proposal_list_item, null);
            itemHeight = measureViewHeight(viewForHeight);
        }
        return itemHeight;
    }

    /**
     * Returns 4 or 3: it checks whether four rows, the button row and additionalPadding leave at
     * least 35% of the screen free.
     */
    public int getMinItemsToShow() {

        int occupiedHeight = screenHeight;
        int itemCount = 4;
        occupiedHeight -= getItemHeight() * itemCount;

        occupiedHeight -= getBottomButtonViewHeight();
        occupiedHeight -= additionalPadding;

        // Example: screen 2000, rows 200, button 150, padding 200 leave 850, which is at least
        // 700, so 4. Padding 400 leaves 650, so 3.
        return (occupiedHeight >= screenHeight * 0.35F) ? itemCount : itemCount - 1;
    }

    public ProposalPreschedulingView getProposalPreschedulingView() {
        return proposalPreschedulingView;
    }

    public ProposalZoomType getProposalZoomType() {
        return proposalZoomButton.getZoomType();
    }

    public String getProposalsHeaderText() {
        return proposalsHeaderText;
    }

    /**
     * Returns the ride schedule of the prescheduling view, or null when there is a schedule without a start time.
     *
     * @return Nullable {@link RideSchedule}
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        // A schedule with no start time is reported as null; otherwise the scheduler's value is
        // passed through, which may itself be null.
        return proposalPreschedulingView.getRideSchedule() != null && proposalPreschedulingView.getRideSchedule().getStartTime() == null ? null : proposalPreschedulingView.getRideSchedule();
    }

    public int getSchedulerFlipperDisplayedChild() {
        return proposalPreschedulingView.getDisplayedSection();
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    public ViewType getStableViewType() {
        return stableViewType;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Must be created before shouldShowPrescheduling is called below.
        featureToggleRepository = new FeatureToggleRepository(getContext());
        animationContainer = findViewById(R.id.rlAnimationContainer);
        applyRoundedOutline(animationContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        CustomTextView errorView = findViewById(R.id.tvProposalError);
        errorContainer = findViewById(R.id.llProposalErrorContainer);
        applyRoundedOutline(errorContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        progressContainer = findViewById(R.id.flProposalProgressContainer);

        progressContainer.setVisibility(VISIBLE);

        profilePaymentView = findViewById(R.id.proposalProfilePaymentView);
        // Evaluated once here; hidePricingBreakdown re-evaluates it later.
        profilePaymentView.setVisibility(isProposalsOrErrorState() ? VISIBLE : GONE);


        preschedulingContainer = findViewById(R.id.rlProfilePreschedulingContainer);

        schedulerButtonProgress = findViewById(R.id.rlSchedulerBtnProgress);
        schedulerSpinnerImage = findViewById(R.id.ivSchedulerSpinner);
        showSchedulerButton = findViewById(R.id.rlShowSchedulerBtn);

        // Needs profilePaymentView and showSchedulerButton, both bound just above.
        setSchedulerButtonVisible(shouldShowPrescheduling());

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this::onNextClicked);

        proposalPreschedulingView = findViewById(R.id.pvProposalPreschedulingView);

        proposalPreschedulingView.setScheduleFlipperListener(this);
        proposalPreschedulingView.setOnViewHeightChangeObserver(not -> onSchedulerHeightChanged(not));
        // setScheduleButton is bound later, at the lookup below, so these callbacks must not fire
        // before initViews finishes.
        proposalPreschedulingView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorChangedListener() {
            @Override
            public void onTimeslotsSelected(String scheduleType, PrescheduledTimeslotsResponse response) {
                // An empty selection button text falls back to the default header string.
                setScheduleButtonText(response.getPrescheduledSelectionButtonText());
                setSelectedTimeslotMethod(scheduleType);

            }

            @Override
            public void onButtonDrawableChanged(int backgroundResource) {
                setScheduleButton.setBackgroundResource(backgroundResource);

            }
        });
        applyRoundedOutline(proposalPreschedulingView, ProposalsViewOutlineProvider.RoundedArea.TOP);

        setScheduleButton = findViewById(R.id.setScheduleButton);
        bottomButtonView = findViewById(R.id.llBottomView);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The drawer paddings are removed from both sides. Example: a 1080 px screen with 24 px
        // paddings gives 1032.
        availableWidth = size.x - getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2;
        screenHeight = size.y;
        View mSelectFirstProposal = findViewById(R.id.llSelectFirstProposal); // not used !

        View pricingBreakdownContainer = findViewById(R.id.llProposals);
        applyRoundedOutline(pricingBreakdownContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);

        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);
        View bookButton = findViewById(R.id.confirm_proposal_button);
        View progressAnimationContainer = findViewById(R.id.progress_layout_proposal);
        View mapMarkerLoader = findViewById(R.id.mapMarkerLoaderProposal);
        flowTrackingHeaderView = findViewById(R.id.llProposalsHeader);

        BookingFlowTrackingHeaderView flowTrackingHeader = flowTrackingHeaderView.findViewById(R.id.flowTrackingHeader);

        proposalsRecyclerView = findViewById(R.id.rvNewProposals);
        layoutManager = new LinearLayoutManager(getContext());
        proposalsRecyclerView.setLayoutManager(layoutManager);

        // When AccessibilityUtils.isVoiceOverEnabled() is true, list item animations are removed
        // so changes appear at once.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            proposalsRecyclerView.setItemAnimator(null);
        }

        scrollIndicatorView = findViewById(R.id.rvScrollIndicator);
        scrollIndicatorBackground = findViewById(R.id.rvScrollIndicatorBG);
        ImageView indicator = findViewById(R.id.ivIndicator);

        proposalZoomButton = findViewById(R.id.btnProposalZoom);

        bottomSheetLayout = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetLayout);
        // The sheet starts collapsed; peek height is set later in hidePricingBreakdown.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Bottom padding is added only when the mode flag is off, mirroring the margin in
        // getBottomSheetViewPeekHeight.
        proposalsRecyclerView.setPadding(0, 0, 0, KioskModeManager.Companion.isEnabled() ? 0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));

        proposalsSpinnerView = findViewById(R.id.proposalSpinner);
        proposalsCoordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Must come after the scheduler view, its button and the container are all bound.
        updatePreschedulingVisibility();
        // Both binders register Next-button observers, so they run after nextButton is bound.
        bindBookingDetailsView();
        bindPassengersView();
    }

    public void collapseBottomSheet() {
        logger.debug("Proposal Drawer: collapseBottomSheet");
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void setAdditionalPadding(int totalHeight) {
        // Only read by getMinItemsToShow; cached heights are not refreshed when it changes.
        additionalPadding = totalHeight;
    }

    public void setConfirmScheduleClickListener(@Nullable OnClickListener listener) {
        setScheduleButton.setOnClickListener(listener);
    }

    public void setCurrentZoomType(ProposalZoomType proposalZoomType) {
        proposalZoomButton.setZoomType(proposalZoomType);
    }

    public void setOpenSchedulerClickListener(@Nullable OnClickListener listener) {
        showSchedulerButton.setOnClickListener(listener);
    }

    public void setProposalsClickable(boolean setClickable) {
        // Does nothing when no adapter is set, such as after resetInitialState.
        if (proposalsAdapter != null) proposalsAdapter.setItemsClickable(setClickable);
    }

    public void setProposalsHeaderText(String headerText) {
        proposalsHeaderText = headerText;
    }

    public void setRecyclerViewClickable(boolean clickable) {
        proposalsRecyclerView.setClickable(clickable);
    }

    public void setSelectedTimeslotMethod(String selectedTimeslotMethod) {
        this.selectedTimeslotMethod = selectedTimeslotMethod;
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalyticsListener timetableAnalytics) {
        proposalPreschedulingView.setTimetableAnalytics(timetableAnalytics);
    }

    public void setZoomButtonVisibility(int visibility) {
        proposalZoomButton.setVisibility(visibility);
    }

    public void hidePricingBreakdown(boolean animated) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, hidePricingBreakdown");
        // Locks user dragging of the sheet through the custom behavior.
        bottomSheetBehavior.setDisableUserActions(true);
        if (animated) {
            // The transition must begin before the visibility changes below so that they are
            // captured; the price breakdown list is excluded and the transition lasts 200 ms.
            TransitionSet transitionSet = new AutoTransition();
            transitionSet.excludeTarget(R.id.rvPriceBreakdown, /* exclude */true);
            transitionSet.setDuration(200);
            TransitionManager.beginDelayedTransition(this, transitionSet);
        }
        pricingBreakdownView.setVisibility(GONE);
        if (proposalsAdapter != null) {
            // The scroll indicator and its background appear only when the list holds more rows
            // than the peek shows.
            boolean moreThanMinimum = proposalsAdapter.getItemCount() > getMinItemsToShow();
            scrollIndicatorView.setVisibility(moreThanMinimum ? VISIBLE : GONE);
            scrollIndicatorBackground.setVisibility(moreThanMinimum ? VISIBLE : GONE);
        }
        proposalsRecyclerView.setVisibility(VISIBLE);
        // Scheduler button, payment view and container visibility are recomputed in this order,
        // because the container rule reads the button's visibility.
        setSchedulerButtonVisible(shouldShowPrescheduling());
        profilePaymentView.setVisibility(isProposalsOrErrorState() ? VISIBLE : GONE);
        updatePreschedulingVisibility();

        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
        // The header visibility is restored before its height is measured, so a visible header
        // adds to the peek and a hidden one adds 0.
        if (bottomSheetViewPeekHeight != 0) {
            flowTrackingHeaderView.setVisibility(flowTrackingVisibility);
            bottomSheetBehavior.setPeekHeight(getFlowTrackingHeaderHeight() + bottomSheetViewPeekHeight);
        }

        // Re-enables taps on proposal rows; this is a no-op without an adapter.
        setProposalsClickable(true);
    }

    public void hideSpinner() {
        proposalsSpinnerView.setVisibility(GONE);
    }

    public boolean isPassengersViewVisible() {
        // Requires both the PASSENGERS mode and the passengers view actually being VISIBLE.
        return ViewType.PASSENGERS.equals(viewType) && extraPassengersView.getVisibility() == VISIBLE;
    }
}
