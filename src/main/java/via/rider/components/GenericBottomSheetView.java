package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;

import via.rider.RiderConsts;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.BottomSheetCallback;
import via.rider.interfaces.BottomSheetHelper;
import via.rider.interfaces.StickyFooterProvider;
import via.statemachine.utils.ActionCallback;

/**
 * Generic bottom sheet view.
 */
public class GenericBottomSheetView extends FrameLayout implements BottomSheetCallback {
    private static final ViaLogger logger = ViaLogger.getLogger(GenericBottomSheetView.class);

    private View.OnClickListener clickListener;
    private CoordinatorLayout coordinator;
    private FrameLayout stickyView;
    private LinearLayout bottomSheetView;
    private UserLockBottomSheetBehavior behavior;
    private View blurView;
    private View closeButton;
    private View touchOutsideView;
    private View contentView;
    private BottomSheetCallback stateListener;
    private boolean hideable = true;

    private boolean touchOutsideVisible = true;
    private boolean dimBackground = false;

    private int[] stateIds = new int[]{BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED};

    private List<ViewVisibilityRule> buttons = new ArrayList<>();

    /**
     * Initialize dependent with normal view constructor
     * @param context Context
     * @param attrs AttributeSet
     */
    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set the bottom sheet state; used from a posted runnable
     * @param state state
     */
    private void setStateLater(int state) {
        setStateAndNotify(state);
    }
    /**
     * Notify slide changes
     * @param bottomSheet View
     * @param slideOffset float
     */
    private void notifySlide(@NonNull View bottomSheet, float slideOffset) {
        withContentView(contentCallback -> contentCallback.onSlide2(bottomSheet, slideOffset));
        if(stateListener != null){
            stateListener.onSlide2(bottomSheet, slideOffset);
        }
    }
    /**
     * Notify state changes
     * @param bottomSheet View
     * @param newState int
     */
    private void notifyStateChanged(@NonNull View bottomSheet, int newState) {
        withContentView(contentCallback -> contentCallback.onStateChanged2(bottomSheet, newState));
        if(stateListener != null){
            stateListener.onStateChanged2(bottomSheet, newState);
        }
    }

    /**
     * Set float view height
     *
     * @param view   StickyView
     * @param height StickyView height
     */
    private void setStickyHeight(@NonNull View view, @IntRange(from = 0) int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }
    /**
     * Add sticky view to container
     * @param stickyView View
     */
    private void addStickyView(@NonNull View stickyView) {
        // Checked even though the parameter is marked NonNull, because the footer provider may
        // return null; in that case the footer container stays GONE.
        if (stickyView != null) {
            this.stickyView.addView(stickyView);
            this.stickyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Animate float view height
     * @param start int
     * @param end int
     * @param animatorListener AnimationEndListener
     */
    private void animateStickyHeight(@IntRange(from = 0) int start, @IntRange(from = 0) int end, @NonNull Animator.AnimatorListener animatorListener) {
        ValueAnimator heightAnimator = ValueAnimator.ofInt(start, end);
        heightAnimator.addUpdateListener(this::onStickyAnimated);
        heightAnimator.addListener(animatorListener);
        // 100 ms is how long the footer shrinks before the sheet disappears.
        heightAnimator.setDuration(100L);
        heightAnimator.start();
    }
    /**
     * Perform action with content view listener
     * @param callback ActionCallback
     */
    private void withContentView(@NonNull ActionCallback<BottomSheetCallback> callback) {
        if (contentView != null && contentView instanceof BottomSheetCallback) {
            callback.call((BottomSheetCallback) contentView);
        }
    }
    /**
     * Check whether a state is one of the given states
     * @param newState State to check
     * @param stateIds States to check state against
     * @return True if has same state, false otherwise
     */
    private boolean containsState(int newState, @NonNull int... stateIds) {
        // An empty array matches no state, so with no state ids the sheet never hides itself.
        if (stateIds.length > 0) {
            for (int stateId : stateIds) {
                if (newState == stateId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remove bottom sheet buttons
     */
    private void removeButtons() {
        for (ViewVisibilityRule viewVisibilityRule : buttons) {
            coordinator.removeView(viewVisibilityRule.getView());
        }
        buttons.clear();
    }

    /**
     * Clear bottom sheet content, sticky view and buttons
     */
    private void resetContent() {
        // Index 0 is kept on every reset and only later children are dropped, so the layout must
        // always give the sheet at least one child of its own; with none, the count passed would
        // be -1.
        bottomSheetView.removeViews(1, bottomSheetView.getChildCount() - 1);
        stickyView.setVisibility(View.GONE);
        stickyView.removeAllViews();
        removeButtons();
    }

    /**
     * Update buttons visibility
     * @param newState int
     */
    private void updateButtons(int newState) {
        buttons.forEach((button) -> {
            View btn = button.getView();
            // A button whose hideWhen set holds the new state is shown and every other one is
            // hidden, which is the reverse of what the set's name says; keep this mapping as it is
            // unless every caller is changed with it.
            if (button.getHideWhen().contains(newState)) {
                new ShowButtonAction().apply(btn);
            } else {
                new HideButtonAction().apply(btn);
            }
        });
    }

    /**
     * Init views
     */
    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.generic_bottom_sheet, this);
        coordinator = findViewById(R.id.bsCoordinator);
        bottomSheetView = findViewById(R.id.bsDesignBottomSheet);
        stickyView = findViewById(R.id.flBottomStickyView);
        closeButton = findViewById(R.id.bsCloseBtn);
        touchOutsideView = findViewById(R.id.bsTouchOutside);
        // The cast only works if the layout declares UserLockBottomSheetBehavior on this view; any
        // other behavior throws ClassCastException here.
        behavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetView);
        blurView = findViewById(R.id.viewBottomBlurView);
    }
    /**
     * Callback on change float view height
     * @param valueAnimator Animator
     */
    private void onStickyAnimated(ValueAnimator valueAnimator) {
        setStickyHeight(stickyView, (int) valueAnimator.getAnimatedValue());
    }
    /**
     * Bottom sheet notify listener
     * @param callback BottomSheetCallback
     */
    private void notifyListener(BottomSheetCallback callback){
        callback.onStateChanged2(this, getState());
    }
    /**
     * Notify current bottom sheet state
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView notifyCurrentState(){
        withContentView((contentCallback) -> notifyListener(contentCallback));
        return this;
    }

    /**
     * Re-apply slide offset and state for the current state
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView updateLayout(){
        // Re-sends slide and state events as if the sheet had just settled: full offset when
        // expanded, zero otherwise.
        onSlide2(bottomSheetView, getState() == UserLockBottomSheetBehavior.STATE_EXPANDED ? RiderConsts.FULL_ALPHA : RiderConsts.ZERO_ALPHA);
        onStateChanged2(bottomSheetView, getState());
        return this;
    }

    /**
     * Set bottom sheet states
     * @param stateIds IDs State
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setStateIds(@NonNull int... stateIds){
        this.stateIds = stateIds;
        return this;
    }

    /**
     * Set listener for slide and state changes
     * @param stateListener BottomSheetCallback
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setStateListener(@Nullable BottomSheetCallback stateListener) {
        this.stateListener = stateListener;
        return this;
    }
    /**
     * Enables or disable disable userActions on behavior
     * @param disableUserActions Boolean
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setDisableUserActions(boolean disableUserActions) {
        logger.debug("GenericBottomSheet: setDisableUserActions = " + disableUserActions);
        if (behavior != null) {
            behavior.setDisableUserActions(disableUserActions);
        }
        return this;
    }
    /**
     * Hideable support
     * @param hideable Boolean
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setHideable(boolean hideable) {
        logger.debug("GenericBottomSheet: setHideable = " + hideable);
        if (behavior != null) {
            behavior.setHideable(hideable);
        }
        this.hideable = hideable;
        return this;
    }
    /**
     * Enabled touch out-side to close method
     * @param touchOutsideEnabled boolean
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setTouchOutsideEnabled(boolean touchOutsideEnabled) {
        touchOutsideView.setOnClickListener(touchOutsideEnabled ? outsideClickListener : null);
        return this;
    }
    /**
     * Set Peek Height for under-screen height
     * @param peekHeight int: IntRange -1<=
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setPeekHeight(@IntRange(from = -1) int peekHeight) {
        logger.debug("GenericBottomSheet: setPeekHeight = " + peekHeight);
        if (behavior != null) {
            behavior.setPeekHeight(peekHeight);
        }
        return this;
    }

    /**
     * Set BottomSheet State and notify the listener
     * @param state int
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setStateAndNotify(int state) {
        logger.debug("GenericBottomSheet: setStateAndNotify = " + state);
        if (behavior != null) {
            behavior.setState(state);
        }
        return this;
    }

    /**
     * Set touch outside visible
     * @param touchOutsideVisible boolean
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setTouchOutsideVisible(boolean touchOutsideVisible) {
        this.touchOutsideVisible = touchOutsideVisible;
        touchOutsideView.setVisibility(touchOutsideVisible ? VISIBLE : GONE);
        // Alpha is reset so that turning visibility on later does not bring back an old partial
        // dim.
        if (!touchOutsideVisible) {
            touchOutsideView.setAlpha(RiderConsts.ZERO_ALPHA);
        }
        return this;
    }

    /**
     * Set background color for touch outside
     * @param color int:ColorRes
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setTouchOutsideColor(@ColorRes int color) {
        touchOutsideView.setBackgroundColor(ContextCompat.getColor(getContext(), color));
        return this;
    }

    /**
     * Set layout for blur view
     * @param horizontalMargin int:IntRange 0<=
     * @param height int:IntRange 0<
     * @param background int:DrawableRes
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setBlurViewLayout(@IntRange(from = 0) int horizontalMargin, @IntRange(from = 0) int height, @DrawableRes int background) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        layoutParams.height = height;

        blurView.setLayoutParams(layoutParams);
        blurView.setBackgroundResource(background);
        blurView.setVisibility(View.VISIBLE);
        return this;

    }

    /**
     * Set visibility of close button
     * @param visible boolean
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setCloseButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(visible ? outsideClickListener : null);
        return this;
    }

    /** {@link #showView2} under the other names its callers use. */
    public GenericBottomSheetView showContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params, int initialPeekHeight,
                                                  boolean closeButtonVisible, int openState, int defaultState, boolean expandUp) {
        return showView2(view, params, initialPeekHeight, closeButtonVisible, openState, defaultState, expandUp);
    }

    public GenericBottomSheetView showView(@NonNull View view, @Nullable ViewGroup.LayoutParams params, int initialPeekHeight,
                                           boolean closeButtonVisible, int openState, int defaultState, boolean expandUp) {
        return showView2(view, params, initialPeekHeight, closeButtonVisible, openState, defaultState, expandUp);
    }

    /**
     * Show view on bottom sheet
     *
     * @param view                Bottom sheet content view
     * @param params              Content view layout params
     * @param initialPeekHeight   Initial peek height of view
     * @param closeButtonVisible  Should close button be visible
     * @param openState           State to set first
     * @param defaultState        State to move to after the view is shown
     * @param expandUp            Whether to re-apply layout for the current state right away
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView showView2(@NonNull View view, @Nullable ViewGroup.LayoutParams params,
                                            @IntRange(from = -1) int initialPeekHeight,
                                            boolean closeButtonVisible,
                                            int openState, int defaultState, boolean expandUp) {
        logger.debug("GenericBottomSheet: showView(): peekHeight = " + initialPeekHeight + "; initialState = " + openState + "; targetState = " + defaultState);

        contentView = view;
        // Clears any outside-click listener left by earlier content, so outside taps fall back to
        // closeBottomSheet until the caller sets a new one.
        setTouchOutsideClickListener(null);
        setPeekHeight(initialPeekHeight);

        // The open state is applied only when the sheet is not already at the target, so showing
        // new content on an open sheet does not bounce it through openState first.
        if (getState() != defaultState) {
            setStateAndNotify(openState);
        }

        //change visibility of close button
        setCloseButtonVisible(closeButtonVisible);

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                onSlide2(bottomSheet, slideOffset);
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                onStateChanged2(bottomSheet, newState);
            }
        });
        // Old content, sticky footer and buttons are removed before the new view is added;
        // swapping these two steps would remove the view just added.
        resetContent();
        if (params == null) {
            bottomSheetView.addView(view);
        } else {
            bottomSheetView.addView(view, params);
        }
        //Consume touches so they don't reach views below
        bottomSheetView.setOnTouchListener((v, event) -> true);
        //add float view
        if (contentView instanceof StickyFooterProvider) {
            addStickyView(((StickyFooterProvider) contentView).getStickyFooterView());
        }
        setVisibility(View.VISIBLE);
        // The move to defaultState is posted so it runs after the new content has been added and
        // laid out; when openState already equals defaultState no second change is needed.
        if (openState != defaultState && getState() != defaultState) {
            bottomSheetView.post(() -> setStateLater(defaultState));
        }
        // Register click listener to collapse on expanded view.
        touchOutsideView.setOnClickListener(outsideClickListener);

        if (expandUp) {
            updateLayout();
        }
        return this;
    }

    /**
     * Toggle bottom sheet state between collapsed and expanded
     */
    public void toggleState() {
        if (getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            setStateAndNotify(BottomSheetBehavior.STATE_EXPANDED);
        } else if (getState() == BottomSheetBehavior.STATE_EXPANDED) {
            setStateAndNotify(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    private SafeClickListener outsideClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // The custom listener runs only for taps on the outside area; a tap on the close
            // button, or any tap when no listener is set, closes the sheet.
            if (clickListener != null && v.getId() == R.id.bsTouchOutside) {
                clickListener.onClick(v);
            } else {
                closeBottomSheet();
            }
        }
    };

    /**
     * Callback for touch out-side click
     * @param clickListener View.OnClickListener
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setTouchOutsideClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Dim shadow under bottom sheet
     * @param dimBackground boolean
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView setDimBackground(boolean dimBackground) {
        if (dimBackground) {
            touchOutsideView.setAlpha(RiderConsts.FULL_ALPHA);
            touchOutsideView.setVisibility(VISIBLE);
            // Once dimming is on, onSlide2 no longer changes the overlay, so it stays fully opaque
            // and visible whatever the slide offset.
            setTouchOutsideVisible(true);
        }
        this.dimBackground = dimBackground;
        return this;
    }

    /**
     * Add view to bottom sheet coordinator
     * @param button ViewVisibilityRule
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView addButton(ViewVisibilityRule button) {
        // Adding the same rule twice is ignored, so a button is never placed in the coordinator
        // more than once.
        if (!buttons.contains(button)) {
            buttons.add(button);
            int size = getResources().getDimensionPixelSize(R.dimen.map_buttons_size);
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(size, size);
            lp.setAnchorId(bottomSheetView.getId());
            lp.anchorGravity = button.getGravity();
            // Index 1 puts the button above the coordinator's first child, so the order of
            // children in the layout matters. The anchor keeps the button attached to the sheet as
            // it slides.
            coordinator.addView(button.getView(), 1, lp);
        }
        return this;
    }

    @Override
    public void onStateChanged2(@NonNull View bottomSheet, int newState) {
        logger.debug("GenericBottomSheet: onBottomSheetStateChanged, newState = " + newState);
        // When hideable, reaching any state in stateIds hides the whole view and detaches the
        // behavior callback, so no further slide or state events arrive until showView2 registers
        // a new one.
        if (hideable && containsState(newState, stateIds)) {
            // Goes through the overridden setVisibility, so with a sticky footer the view
            // disappears only after the 100 ms height animation ends, not at once.
            setVisibility(GONE);
            behavior.setBottomSheetCallback(null);
        }
        updateButtons(newState);
        notifyStateChanged(bottomSheet, newState);
    }

    /**
     * View getter BottomSheetContentView
     * @return View
     */
    public View getBottomSheetContentView() {
        return contentView;
    }

    /**
     * Peek height not included sticky view
     * @return int:IntRange >= -1
     */
    @IntRange(from = -1)
    public int getPeekHeight() {
        logger.debug("GenericBottomSheet: getPeekHeight");
        return behavior != null ? behavior.getPeekHeight() : -1;
    }

    /**
     * Peek height included sticky view
     * @return int:IntRange >= -1
     */
    @IntRange(from = -1)
    public int getPeekHeightIncludingStickBottomView() {
        logger.debug("GenericBottomSheet: getPeekHeight");
        // If the peek height is -1 (no behavior), the result is -1 plus the footer height and not
        // -1, so callers should check getPeekHeight first.
        return getPeekHeight() + getStickyBottomViewHeight();
    }

    /**
     * Get bottom sheet state
     * @return BottomBehavior state
     */
    public int getState() {
        return behavior != null ? behavior.getState() : BottomSheetBehavior.STATE_HIDDEN;
    }

    /**
     * Sticky view height
     * @return float view height
     */
    public int getStickyBottomViewHeight() {
        // Measures with UNSPECIFIED on each call, so the result is the height the footer wants,
        // whatever its current layout height; e.g. 0 during the end of a hide animation still
        // gives the full height.
        if (stickyView != null && stickyView.getVisibility() == View.VISIBLE) {
            this.stickyView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return stickyView.getMeasuredHeight();
        }
        return 0;
    }

    /**
     * Is hidden state
     * @param state Bottom sheet state
     * @return boolean
     */
    public boolean isHiddenState(int state) {
        return containsState(state, stateIds);
    }

    @Override
    public void onSlide2(@NonNull View bottomSheet, float slideOffset) {
        if (!dimBackground) {
            // slideOffset runs from 0 when collapsed to 1 when expanded, so the dim overlay fades
            // in as the sheet opens and is removed at exactly 0.
            touchOutsideView.setAlpha(slideOffset);
            touchOutsideView.setVisibility(touchOutsideVisible && slideOffset != 0f ? View.VISIBLE : View.GONE);
        }
        if (blurView.getVisibility() == View.VISIBLE){
            // The blur fades the other way: an offset of 0.25 gives alpha 0.75, and abs() keeps
            // negative offsets below the collapsed point in range too.
            blurView.setAlpha(RiderConsts.FULL_ALPHA - Math.abs(slideOffset));
        }
        notifySlide(bottomSheet, slideOffset);
    }

    /**
     * Collapse bottom sheet
     */
    public void closeBottomSheet(){
        logger.debug("GenericBottomSheet: closeBottomSheet");
        if (contentView != null && contentView instanceof BottomSheetCallback) {
            // Content that implements BottomSheetCallback picks the close state; all other content
            // collapses.
            setStateAndNotify(((BottomSheetCallback) contentView).getStateToPerformCloseAction());
        } else {
            setStateAndNotify(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Disable blur view
     * @return GenericBottomSheetView
     */
    public GenericBottomSheetView hideBlurView() {
        blurView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Whether the current state is not one of the hiding states
     * @return boolean
     */
    public boolean isExpandedState() {
        return !isHiddenState(getState());
    }

    @Override
    public void setVisibility(final int visibility) {
        // With a sticky footer, showing sets its full measured height right away, while hiding
        // first shrinks it to 0 and only then hides this view.
        if (stickyView != null && stickyView.getChildCount() > 0) {
            stickyView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (visibility == VISIBLE) {
                setStickyHeight(stickyView, stickyView.getMeasuredHeight());
                super.setVisibility(visibility);
            } else {
                animateStickyHeight(stickyView.getMeasuredHeight(), 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Calls the FrameLayout version directly, since calling this override
                        // again would start another animation.
                        GenericBottomSheetView.super.setVisibility(visibility);
                    }
                });
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Constructor
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr Base style
     */
    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetHelper.getDefaultStateToPerformCloseAction(this);
    }
}
