/*
 * Builds all its content in code: one vertical column of the details view and Next button, the
 * proposal list and confirm button, the schedule button, and the timeslot picker and set-time
 * button. A ProposalViewModel arrives through a LiveData, and bind moves the property callback to
 * each new model. Every property change posts showProposals, which reads the model and sets each
 * child's adapter, text and visibility, then hands the state to showTimeslots and showDetails.
 * Those two remember the payload they last started, so each step restarts once per entry. Button
 * taps read the model at tap time and do nothing while none is bound.
 */
package via.rider.components.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;
import via.rider.adapters.proposals.ProposalsAdapter;
import via.rider.components.CustomButton;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.response.ProposalResponse;
import via.rider.model.ProposalListItem;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalActionsListener;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.rider.viewmodel.ProposalViewModel;

/**
 * The proposal sheet of the map screen: follows the proposal view model given by its binding and
 * the action the state machine asks of the proposal's expiry timer. It lists the state's proposals
 * through the view model's adapter (a tap selects one) above the confirm button, which books the
 * selected one; both follow the view model's state. Its schedule button asks for timeslots; the
 * timeslots answered are shown in the timeslot picker, whose set-time button goes on with the chosen one.
 * In the booking details step the details view (travel reasons) shows above the Next button, which goes on
 * to the flow's next step once the view allows it (a reason picked).
 */
public class ProposalViewNew extends FrameLayout {

    /**
     * What the proposal's expiry timer should do: nothing, start counting down, or stop.
     */
    public enum ProposalTimerAction {
        NONE,
        START,
        STOP
    }

    /**
     * Starts as an empty LiveData, so the attach hooks and refresh never see null; setViewModel
     * only ever replaces it with a non-null LiveData.
     */
    private MutableLiveData<ProposalViewModel> viewModelLiveData = new MutableLiveData<>();
    /**
     * A single observer instance, so it can be removed from the old LiveData and added to the new
     * one; every value it receives goes through bind.
     */
    private final Observer<ProposalViewModel> followViewModel = this::bind;
    /**
     * Nothing in this class acts on the value; it is only stored and read back through
     * getProposalTimerAction.
     */
    private ProposalTimerAction proposalTimerAction = ProposalTimerAction.NONE;
    private final RecyclerView proposalsList;
    private final CustomButton confirmButton;
    private final CustomButton scheduleButton;
    private final ProposalPreschedulingView timeslotsPicker;
    private final CustomButton setTimeButton;
    private final BookingDetailsView bookingDetailsView;
    private final CustomButton nextButton;
    /**
     * The payload whose details step was last started, compared by identity; cleared when the step
     * is left, so re-entering with the same payload object restarts the view.
     */
    private Object shownDetails;
    /**
     * The payload whose timeslot picker was last set up, kept and cleared on the same rules as
     * shownDetails.
     */
    private Object shownTimeslots;
    private ProposalViewModel viewModel;
    /**
     * The ProposalResponse last turned into list items, compared by identity, so the same answer
     * is not rebuilt into a new adapter on every state change.
     */
    private ProposalResponse listedResponse;
    private final Observable.OnPropertyChangedCallback onStateChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The redraw is posted rather than run inline, so it happens on the UI thread after
            // the work that changed the property.
            post(ProposalViewNew.this::showProposals);
        }
    };

    public ProposalViewNew(@NonNull Context context) {
        this(context, null);
    }

    public ProposalViewNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalViewNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        proposalsList = new RecyclerView(context);
        proposalsList.setId(R.id.rvNewProposals);
        proposalsList.setLayoutManager(new LinearLayoutManager(context));
        confirmButton = new CustomButton(context);
        confirmButton.setId(R.id.confirm_proposal_button);
        // These lambdas read the viewModel field when tapped, so a tap before any model is bound
        // does nothing.
        confirmButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.onConfirmProposalClicked(v);
        });
        scheduleButton = new CustomButton(context);
        scheduleButton.setId(R.id.rlShowSchedulerBtn);
        scheduleButton.setText(R.string.scheduler_header);
        scheduleButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.onEditScheduleClicked(v);
        });
        timeslotsPicker = new ProposalPreschedulingView(context, null);
        timeslotsPicker.setId(R.id.pvProposalPreschedulingView);
        timeslotsPicker.setOnTabColorChanged(new ProposalPreschedulingView.TabColorChangedListener() {
            @Override
            public void onTimeslotsSelected(String scheduleType, PrescheduledTimeslotsResponse response) {
            }

            @Override
            public void onButtonDrawableChanged(int backgroundResource) {
            }
        });
        setTimeButton = new CustomButton(context);
        setTimeButton.setId(R.id.setScheduleButton);
        setTimeButton.setOnClickListener(v -> {
            // The preschedule model is looked up on every tap through prescheduleViewModel, since
            // the proposal model's preschedule LiveData may hold a different value by then.
            PrescheduleViewModel preschedule = prescheduleViewModel();
            if (preschedule != null) preschedule.onTimeSlotsButtonClick(v);
        });
        bookingDetailsView = new BookingDetailsView(context);
        bookingDetailsView.setId(R.id.bookingDetailsView);
        nextButton = new CustomButton(context);
        nextButton.setId(R.id.btnNext);
        // The details view turns the Next button on and off itself, so Next only takes taps when
        // the view allows it.
        bookingDetailsView.setEnableNextButtonObserver(nextButton::setEnabled);
        nextButton.setOnClickListener(v -> {
            PrescheduleViewModel preschedule = prescheduleViewModel();
            if (preschedule != null) preschedule.onContinueClicked(v);
        });
        // The add order fixes the vertical order; the visibilities set by showProposals and its
        // helpers decide which rows actually show.
        column.addView(bookingDetailsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        column.addView(nextButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        column.addView(proposalsList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        column.addView(confirmButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        column.addView(scheduleButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        column.addView(timeslotsPicker, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        column.addView(setTimeButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(column, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setViewModel(MutableLiveData<ProposalViewModel> viewModelLiveData) {
        // A null LiveData, or the one already held, is ignored, so rebinding the same data does
        // not add a second observer.
        if (viewModelLiveData != null && viewModelLiveData != this.viewModelLiveData) {
            // The observer leaves the old LiveData first, so the sheet follows one source only.
            if (this.viewModelLiveData != null) this.viewModelLiveData.removeObserver(followViewModel);
            this.viewModelLiveData = viewModelLiveData;
            // The current value is bound at once instead of waiting for a delivery, so the sheet
            // is filled even before the lifecycle reaches STARTED.
            bind(viewModelLiveData.getValue());
            // With a LifecycleOwner context, the LiveData drops the observer itself when that
            // lifecycle is destroyed. Otherwise the observer is tied to attachment by hand: it is
            // added now only if the view is already attached, and otherwise by onAttachedToWindow.
            if (getContext() instanceof LifecycleOwner) {
                viewModelLiveData.observe((LifecycleOwner) getContext(), followViewModel);
            } else if (isAttachedToWindow()) {
                viewModelLiveData.observeForever(followViewModel);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onDetachedFromWindow: without a LifecycleOwner context, an observeForever
        // left in place would keep a detached view referenced and updated.
        if (viewModelLiveData != null && !(getContext() instanceof LifecycleOwner)) viewModelLiveData.observeForever(followViewModel);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewModelLiveData != null && !(getContext() instanceof LifecycleOwner)) viewModelLiveData.removeObserver(followViewModel);
        super.onDetachedFromWindow();
    }

    /** Follows the view model's state changes from now on. */
    private void bind(@Nullable ProposalViewModel newViewModel) {
        // The same model again, for instance when refresh re-sends it, only redraws without
        // touching callbacks.
        if (newViewModel == viewModel) {
            showProposals();
            return;
        }
        // The callback leaves the old model before joining the new one, so a replaced model no
        // longer posts redraws.
        if (viewModel != null) viewModel.removeOnPropertyChangedCallback(onStateChange);
        viewModel = newViewModel;
        if (viewModel != null) viewModel.addOnPropertyChangedCallback(onStateChange);
        showProposals();
    }

    /**
     * Lists the proposals of the state's answer (a new answer gets a new adapter from the view model) and
     * shows the confirm button with the view model's text; rows take taps again once the state moved on.
     */
    private void showProposals() {
        if (viewModel == null) return;
        boolean listed = viewModel.getProposalsListVisibility() == VISIBLE;
        ProposalState<?> state = viewModel.getState();
        // A missing state or payload counts as no answer, so no new items are built on this pass.
        ProposalResponse response = state == null || state.getPayload() == null ? null : state.getPayload().getProposalResponse();
        // Building waits for a visible list: an answer that arrives while the list is hidden is
        // built the first time it shows, because listedResponse only moves here. Example: a new
        // answer with three proposals becomes three items, and the chosen model appends its extras
        // and then builds the adapter.
        if (listed && response != null && response != listedResponse && response.getProposals() != null) {
            listedResponse = response;
            List<ProposalListItem> items = new ArrayList<>();
            for (ProposalContainer proposal : response.getProposals()) items.add(new ProposalListItem(proposal));
            // a prescheduled ride's proposals are listed by the preschedule view model
            ProposalActionsListener lister = state instanceof PrescheduleState && prescheduleViewModel() != null ? prescheduleViewModel() : viewModel;
            // Extras are appended before the adapter is made, so they belong to the item list it
            // starts with.
            lister.appendExtraItems(items);
            lister.createProposalsAdapter(getContext(), items, true);
        }
        ProposalsAdapter adapter = viewModel.getProposalsAdapter();
        // The adapter is only replaced when the reference changes, so routine state changes do not
        // re-set the same adapter on the list.
        if (proposalsList.getAdapter() != adapter) proposalsList.setAdapter(adapter);
        if (adapter != null) adapter.setItemsClickable(true);
        proposalsList.setVisibility(listed ? VISIBLE : GONE);
        confirmButton.setVisibility(viewModel.getConfirmProposalButtonVisibility());
        confirmButton.setText(viewModel.getConfirmButtonText());
        confirmButton.setAlpha(viewModel.getConfirmButtonAlpha());
        scheduleButton.setVisibility(viewModel.getEditScheduleButtonVisibility());
        showTimeslots(state);
        showDetails(state);
    }

    /** The booking details step: entering it (its reasons asked for) starts the details view afresh, once per entry. */
    private void showDetails(ProposalState<?> state) {
        // Both the travel-reason state and the preschedule details state show the view, but only
        // entering the travel-reason state restarts it.
        boolean details = state instanceof RequestingTravelReasonState || state instanceof PrescheduleDetailsState;
        if (state instanceof RequestingTravelReasonState && state.getPayload() != shownDetails) {
            shownDetails = state.getPayload();
            bookingDetailsView.displayBookingDetails(true, true, true);
        }
        // Forgetting the payload on leaving means a later entry with the same payload object still
        // restarts the view.
        if (!details) shownDetails = null;
        bookingDetailsView.setVisibility(details ? VISIBLE : GONE);
        // Next follows the model's own visibility rather than the step check above, so it can show
        // or hide apart from the details view.
        nextButton.setVisibility(viewModel.getNextButtonVisibility());
        nextButton.setText(viewModel.getNextButtonText());
    }

    private PrescheduleViewModel prescheduleViewModel() {
        // Null when no model is bound, when the model has no preschedule LiveData, or when that
        // LiveData holds no value; every caller checks for null.
        return viewModel == null || viewModel.getPrescheduleViewModelData() == null ? null : viewModel.getPrescheduleViewModelData().getValue();
    }

    /** In the timeslots step the picker shows the answered timeslots (once per answer) above its set-time button. */
    private void showTimeslots(ProposalState<?> state) {
        PrescheduleViewModel preschedule = prescheduleViewModel();
        // All three must hold: a preschedule model exists, the state is the timeslots state, and
        // that model sets timeslot visibility to VISIBLE.
        boolean picking = preschedule != null && state instanceof PrescheduleTimeslotsState
                && preschedule.getTimeslotsVisibility() == VISIBLE;
        // The picker's header is set up once per timeslots payload, not on every redraw.
        if (picking && state.getPayload() != shownTimeslots) {
            shownTimeslots = state.getPayload();
            timeslotsPicker.showHeader(false, false, false, BookingFlowTrackingStep.SCHEDULE);
            timeslotsPicker.setPrescheduledResponses(null, null);
        }
        if (!picking) shownTimeslots = null;
        timeslotsPicker.setVisibility(picking ? VISIBLE : GONE);
        setTimeButton.setVisibility(picking ? VISIBLE : GONE);
        // preschedule is non-null whenever picking is true, so the text is only read then.
        if (picking) setTimeButton.setText(preschedule.getSetTimeButtonText());
    }

    public LiveData<ProposalViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    /**
     * A null action (no view model bound yet) counts as NONE.
     */
    public void setProposalTimerAction(@Nullable ProposalTimerAction proposalTimerAction) {
        this.proposalTimerAction = proposalTimerAction == null ? ProposalTimerAction.NONE : proposalTimerAction;
    }

    public ProposalTimerAction getProposalTimerAction() {
        return proposalTimerAction;
    }

    /** Hands the bound view model to its observers again, so the sheet shows it anew (the screen came back). */
    public void refresh() {
        if (viewModelLiveData.getValue() != null) {
            // Setting the same value still notifies every active observer, so followViewModel
            // reaches bind, which sees the same model and only redraws.
            viewModelLiveData.setValue(viewModelLiveData.getValue());
        }
    }

    /**
     * How high above the map's bottom the support button goes: the sheet's height while it is
     * shown and laid out, else -1.
     */
    public int getSupportButtonPosition() {
        // Example: a visible sheet laid out at 420 px gives 420; a hidden sheet, or one not laid
        // out yet with height 0, gives -1.
        return getVisibility() == VISIBLE && getHeight() > 0 ? getHeight() : -1;
    }
}
