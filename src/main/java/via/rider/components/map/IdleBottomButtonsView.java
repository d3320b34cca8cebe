/*
 * Keeps the idle view model's live data for a binding to read back: setViewModel stores it and
 * getViewModelLiveData returns it.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.IdleViewModel;

/**
 * The buttons at the bottom of the map screen in the idle states: follows the idle view model given
 * by its binding.
 */
public class IdleBottomButtonsView extends FrameLayout {

    /**
     * Empty until setViewModel is called, so the getter never returns null.
     */
    private MutableLiveData<IdleViewModel> viewModelLiveData = new MutableLiveData<>();

    public IdleBottomButtonsView(@NonNull Context context) {
        this(context, null);
    }

    public IdleBottomButtonsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdleBottomButtonsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewModel(MutableLiveData<IdleViewModel> viewModelLiveData) {
        // Null is ignored, keeping the current live data.
        if (viewModelLiveData != null) {
            this.viewModelLiveData = viewModelLiveData;
        }
    }

    public LiveData<IdleViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }
}
