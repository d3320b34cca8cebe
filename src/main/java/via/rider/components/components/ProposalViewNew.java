package via.rider.components.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.ProposalViewModel;

/**
 * The proposal sheet of the map screen: follows the proposal view model given by its binding and
 * the action the state machine asks of the proposal's expiry timer.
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

    public ProposalViewNew(@NonNull Context context) {
        this(context, null);
    }

    public ProposalViewNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalViewNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewModel(MutableLiveData<ProposalViewModel> viewModelLiveData) {
        if (viewModelLiveData != null) {
            this.viewModelLiveData = viewModelLiveData;
        }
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
