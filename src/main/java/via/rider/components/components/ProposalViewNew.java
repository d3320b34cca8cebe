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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;
import via.rider.adapters.proposals.ProposalsAdapter;
import via.rider.components.CustomButton;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.response.ProposalResponse;
import via.rider.model.ProposalListItem;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.viewmodel.ProposalViewModel;

/**
 * The proposal sheet of the map screen: follows the proposal view model given by its binding and
 * the action the state machine asks of the proposal's expiry timer. It lists the state's proposals
 * through the view model's adapter (a tap selects one) above the confirm button, which books the
 * selected one; both follow the view model's state.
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

    private MutableLiveData<ProposalViewModel> viewModelLiveData = new MutableLiveData<>();
    private ProposalTimerAction proposalTimerAction = ProposalTimerAction.NONE;
    private final RecyclerView proposalsList;
    private final CustomButton confirmButton;
    private ProposalViewModel viewModel;
    private ProposalResponse listedResponse;
    private final Observable.OnPropertyChangedCallback onStateChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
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
        confirmButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.onConfirmProposalClicked(v);
        });
        column.addView(proposalsList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        column.addView(confirmButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(column, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setViewModel(MutableLiveData<ProposalViewModel> viewModelLiveData) {
        if (viewModelLiveData != null && viewModelLiveData != this.viewModelLiveData) {
            this.viewModelLiveData = viewModelLiveData;
            bind(viewModelLiveData.getValue());
            if (getContext() instanceof LifecycleOwner) {
                viewModelLiveData.observe((LifecycleOwner) getContext(), this::bind);
            } else {
                viewModelLiveData.observeForever(this::bind);
            }
        }
    }

    /** Follows the view model's state changes from now on. */
    private void bind(@Nullable ProposalViewModel newViewModel) {
        if (newViewModel == viewModel) return;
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
        ProposalResponse response = state == null || state.getPayload() == null ? null : state.getPayload().getProposalResponse();
        if (listed && response != null && response != listedResponse && response.getProposals() != null) {
            listedResponse = response;
            List<ProposalListItem> items = new ArrayList<>();
            for (ProposalContainer proposal : response.getProposals()) items.add(new ProposalListItem(proposal));
            viewModel.appendExtraItems(items);
            viewModel.createProposalsAdapter(getContext(), items, true);
        }
        ProposalsAdapter adapter = viewModel.getProposalsAdapter();
        if (proposalsList.getAdapter() != adapter) proposalsList.setAdapter(adapter);
        if (adapter != null) adapter.setItemsClickable(true);
        proposalsList.setVisibility(listed ? VISIBLE : GONE);
        confirmButton.setVisibility(viewModel.getConfirmProposalButtonVisibility());
        confirmButton.setText(viewModel.getConfirmButtonText());
        confirmButton.setAlpha(viewModel.getConfirmButtonAlpha());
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
            viewModelLiveData.setValue(viewModelLiveData.getValue());
        }
    }

    /**
     * How high above the map's bottom the support button goes: the sheet's height while it is
     * shown and laid out, else -1.
     */
    public int getSupportButtonPosition() {
        return getVisibility() == VISIBLE && getHeight() > 0 ? getHeight() : -1;
    }
}
