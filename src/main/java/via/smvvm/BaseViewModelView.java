/*
 * A frame layout that inflates its binding in the constructor and then follows a view model
 * supplied as live data. setViewModel records the live data and binds its current value at once.
 * On the next main-loop turn it starts observing: with the context's lifecycle when the context is
 * a lifecycle owner, and otherwise forever while the view is attached. Each bound view model gets
 * a property callback that runs onViewModelBound again, and while attached the view subscribes to
 * the view model's machine to start transition animations.
 */
package via.smvvm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import via.smvvm.dimensions.DimensionSpec;
import via.smvvm.dimensions.DimensionsProvider;
import via.smvvm.transitions.AnimationTransition;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.StateChangeListener;

/**
 * A view that inflates its data-binding layout and follows a view model given as live data.
 */
public abstract class BaseViewModelView<B extends ViewDataBinding, VM extends BaseViewModel<?>> extends FrameLayout
        implements DimensionsProvider {

    protected B binding;
    protected VM viewModel;
    private MutableLiveData<VM> viewModelLiveData;
    private InverseBindingListener viewModelAttrChanged;
    /**
     * A single observer instance, so removeObserver can find the one that was added; the reference
     * resolves to bindViewModel(VM).
     */
    private final Observer<VM> followViewModel = this::bindViewModel;
    private int availableWidth;
    private int availableHeight;

    public BaseViewModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseViewModelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout is inflated into this frame before the hooks run, so setupViews can already
        // use binding.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutResourceId(), this, true);
        // Both start at the full display size; only the height is changed later, by
        // onDimensionsChange.
        availableWidth = getScreenWidth();
        availableHeight = getScreenHeight();
        // All three hooks run inside the super constructor, so a subclass's own field initializers
        // have not run yet when they are called.
        setupViews();
        initViews();
        configureAccessibility();
    }

    /** Called once the layout is inflated, to set up the views. */
    protected void setupViews() {
    }

    /** Called right after setupViews, for views that name their set-up step so. */
    protected void initViews() {
    }

    /** Called once the views are set up, to tell TalkBack how to announce them. */
    protected void configureAccessibility() {
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** The width left to this view: the whole screen's. */
    public int getAvailableWidth() {
        return availableWidth;
    }

    /** The height left to this view once the other views took their room (see onDimensionsChange). */
    public int getAvailableHeight() {
        return availableHeight;
    }

    public abstract int getLayoutResourceId();

    /** Follows the view model held by the live data: each new value is bound and reported. */
    public void setViewModel(MutableLiveData<VM> viewModelLiveData) {
        // A layout's binding hands over its variable on every full pass, null until it is set.
        if (viewModelLiveData == null || viewModelLiveData == this.viewModelLiveData) return;
        // Stops following the previous live data before switching to the new one.
        if (this.viewModelLiveData != null) this.viewModelLiveData.removeObserver(followViewModel);
        this.viewModelLiveData = viewModelLiveData;
        // Seeds viewModel only while none is bound; this skips bindViewModel(VM), so no change
        // callback is attached yet.
        if (viewModel == null) viewModel = viewModelLiveData.getValue();
        bindViewModel(viewModelLiveData);
        // Followed from the next turn of the main loop, once the layout's binding pass has handed every nested view
        // its live data.
        post(() -> {
            // A newer setViewModel call made in the meantime cancels this one.
            if (viewModelLiveData != this.viewModelLiveData) return;
            // With a lifecycle owner the observer is removed on destroy, and the binding gets the
            // owner so its live-data expressions update.
            if (getContext() instanceof LifecycleOwner) {
                LifecycleOwner owner = (LifecycleOwner) getContext();
                if (binding != null) binding.setLifecycleOwner(owner);
                viewModelLiveData.observe(owner, followViewModel);
            } else if (isAttachedToWindow()) {
                // Without an owner it observes only if already attached; otherwise
                // onAttachedToWindow adds the observer and onDetachedFromWindow removes it.
                viewModelLiveData.observeForever(followViewModel);
            }
        });
    }

    /** The live data given to setViewModel, or null before it. */
    public MutableLiveData<VM> getViewModelLiveData() {
        return viewModelLiveData;
    }

    /** The view model bound last, or null before any. */
    public VM getViewModel() {
        return viewModel;
    }

    /** Hands the live data to the layout's binding; views whose binding has a view model variable set it here. */
    protected void bindViewModel(MutableLiveData<VM> viewModelLiveData) {
    }

    protected void bindViewModel(VM newViewModel) {
        // When the view model changes, transitions are first unsubscribed from the old machine,
        // while viewModel still points at the old model.
        if (newViewModel != viewModel) followTransitions(false);
        // Moves the change callback from the old view model to the new one.
        if (viewModel != null) viewModel.removeOnPropertyChangedCallback(followChanges);
        viewModel = newViewModel;
        if (viewModel != null) viewModel.addOnPropertyChangedCallback(followChanges);
        followTransitions(isAttachedToWindow());
        // Both hooks run on every bind, in this order, including a bind of the same object again.
        onViewModelChanged(newViewModel);
        onViewModelBound(newViewModel);
        // A view model that did not come from the live data is reported back to the layout's one.
        if (viewModelAttrChanged != null && viewModelLiveData != null && viewModelLiveData.getValue() != newViewModel) {
            viewModelAttrChanged.onChange();
        }
    }

    /** The layout's two-way listener, told when this view binds a view model of its own. */
    public void setViewModelAttrChanged(InverseBindingListener listener) {
        viewModelAttrChanged = listener;
    }

    /** The bound view model changed (its state or payload): the view reads it again, as when it was bound. */
    private final Observable.OnPropertyChangedCallback followChanges = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Notifications from a view model that is no longer bound are ignored.
            if (sender == viewModel) onViewModelBound(viewModel);
        }
    };

    /** Called after each new view model is bound, and again after each change of it. */
    protected void onViewModelBound(VM viewModel) {
    }

    /** The state of this view's bottom sheet changed (see onStateChanged2). */
    public void onBottomSheetStateChanged(View bottomSheet, int newState) {
    }

    /** For views that follow a bottom sheet: reports the state change to onBottomSheetStateChanged. */
    public void onStateChanged2(View bottomSheet, int newState) {
        onBottomSheetStateChanged(bottomSheet, newState);
    }

    /** For views that follow a bottom sheet: the sheet moved; nothing to do by default. */
    public void onSlide2(View bottomSheet, float slideOffset) {
    }

    protected void onViewModelChanged(VM viewModel) {
    }

    @Override
    public List<DimensionSpec> getDimensions() {
        // Returns null, not an empty list: this view reports no dimensions by default.
        return null;
    }

    /** Told of the room the other views take; true when the view changed for it. */
    public boolean onDimensionsChange(DimensionSpec... dimensions) {
        int taken = 0;
        if (dimensions != null) {
            for (DimensionSpec dimension : dimensions) {
                // Specs whose source is this view's own class are skipped, so the view's own size
                // does not cut its room; null entries are ignored.
                if (dimension != null && dimension.getSource() != getClass()) {
                    // Each spec takes its size plus its offset, for example 300 plus 20 makes 320
                    // pixels.
                    taken += dimension.getSize() + dimension.getOffset();
                }
            }
        }
        // Clamped at zero: on a 2000-pixel screen, specs taking 2100 leave 0.
        int newAvailableHeight = Math.max(0, getScreenHeight() - taken);
        // A repeat call with the same specs returns false, because the height is unchanged.
        boolean changed = newAvailableHeight != availableHeight;
        availableHeight = newAvailableHeight;
        return changed;
    }

    /**
     * The animation to run as the machine enters {@code fromState} (the state the animation starts from) coming
     * from {@code toState}, or null. While attached, the view asks on every move of its view model's machine.
     */
    public AnimationTransition getStateTransitionAnimation(State<?> fromState, State<?> toState) {
        return null;
    }

    private final StateChangeListener transitions = (newState, previousState) -> {
        // The machine's new state is passed first and its previous state second.
        AnimationTransition transition = getStateTransitionAnimation(newState, previousState);
        if (transition != null) transition.start();
    };

    private void followTransitions(boolean follow) {
        StateMachine machine = viewModel != null ? viewModel.getStateMachine() : null;
        // With no view model, or one not yet attached to a machine, there is nothing to subscribe
        // to.
        if (machine == null) return;
        if (follow) machine.subscribe(transitions);
        else machine.unsubscribe(transitions);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes again to the current view model's machine each time the view is attached.
        followTransitions(true);
        // With a lifecycle owner, the observer added in setViewModel stays registered across
        // attach and detach.
        if (viewModelLiveData != null && !(getContext() instanceof LifecycleOwner)) {
            post(() -> {
                // Checked again when the task runs, since the view may be detached before then.
                if (isAttachedToWindow() && viewModelLiveData != null) viewModelLiveData.observeForever(followViewModel);
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        followTransitions(false);
        if (viewModelLiveData != null && !(getContext() instanceof LifecycleOwner)) {
            // An observeForever observer is not removed by any lifecycle, so it is taken off here.
            viewModelLiveData.removeObserver(followViewModel);
        }
        super.onDetachedFromWindow();
    }
}
