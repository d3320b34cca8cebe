/*
 * Holds what a binding gives this view: the proposal view model's live data and the last-used
 * expense code. Both are only stored and handed back by their getters.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.model.RecentExpenseCode;
import via.rider.viewmodel.ProposalViewModel;

/**
 * The proposal step's notice that the rider's account asks for an expense code: follows the proposal
 * view model given by its binding and keeps the expense code the rider used last.
 */
public class ExpenseCodeMandatoryViewNew extends FrameLayout {

    /**
     * Starts as an empty live data, so getViewModelLiveData never returns null, even before
     * setViewModel is called.
     */
    private MutableLiveData<ProposalViewModel> viewModelLiveData = new MutableLiveData<>();
    @Nullable
    private RecentExpenseCode recentExpenseCode;

    public ExpenseCodeMandatoryViewNew(@NonNull Context context) {
        this(context, null);
    }

    public ExpenseCodeMandatoryViewNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpenseCodeMandatoryViewNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewModel(MutableLiveData<ProposalViewModel> viewModelLiveData) {
        // A null argument is ignored, and the current live data, empty or earlier, stays in place.
        if (viewModelLiveData != null) {
            this.viewModelLiveData = viewModelLiveData;
        }
    }

    /**
     * Returned as the read-only LiveData type; it is the same instance that setViewModel stored.
     */
    public LiveData<ProposalViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    public void setRecentExpenseCode(@Nullable RecentExpenseCode recentExpenseCode) {
        this.recentExpenseCode = recentExpenseCode;
    }

    @Nullable
    public RecentExpenseCode getRecentExpenseCode() {
        return recentExpenseCode;
    }
}
