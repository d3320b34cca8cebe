package via.smvvm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import via.smvvm.dimensions.DimensionSpec;
import via.smvvm.dimensions.DimensionsProvider;
import via.smvvm.transitions.AnimationTransition;
import via.statemachine.State;

/**
 * A view that inflates its data-binding layout and follows a view model given as live data.
 */
public abstract class BaseViewModelView<B extends ViewDataBinding, VM extends BaseViewModel<?>> extends FrameLayout
        implements DimensionsProvider {

    protected B binding;
    protected VM viewModel;

    public BaseViewModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseViewModelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutResourceId(), this, true);
    }

    public abstract int getLayoutResourceId();

    /** Follows the view model held by the live data: each new value is bound and reported. */
    public void setViewModel(MutableLiveData<VM> viewModelLiveData) {
        if (getContext() instanceof LifecycleOwner) {
            LifecycleOwner owner = (LifecycleOwner) getContext();
            if (binding != null) binding.setLifecycleOwner(owner);
            viewModelLiveData.observe(owner, this::bindViewModel);
        } else {
            viewModelLiveData.observeForever(this::bindViewModel);
        }
    }

    protected void bindViewModel(VM newViewModel) {
        viewModel = newViewModel;
        onViewModelChanged(newViewModel);
    }

    protected void onViewModelChanged(VM viewModel) {
    }

    @Override
    public List<DimensionSpec> getDimensions() {
        return null;
    }

    /** Told of the room the other views take; true when the view changed for it. */
    public boolean onDimensionsChange(DimensionSpec... dimensions) {
        return false;
    }

    /** The animation to run when the machine moves between these states, or null. */
    public AnimationTransition getStateTransitionAnimation(State<?> fromState, State<?> toState) {
        return null;
    }
}
