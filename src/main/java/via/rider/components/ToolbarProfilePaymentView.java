/*
 * Animates a toolbar component that shows the rider's profile and payment method. It moves between
 * an expanded width, where the divider, payment text and edit arrow are shown, and a narrow
 * collapsed width. expandProfileView and collapseProfileView run parallel 200 ms animators that
 * resize an inner layout through its layout params and fade the profile, payment and accessory
 * views, then onExpanded or onCollapsed settles the final state. The expanded and corporate flags,
 * and the widths captured in bindViews and at collapse, are shared between calls.
 * animatePaymentWidth separately resizes the component when the payment text changes.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import maacom.saptco.R;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.TypefaceUtils;

public class ToolbarProfilePaymentView extends ProposalPayloadHelper
{
    private final static ViaLogger logger = ViaLogger.getLogger(ToolbarProfilePaymentView.class);
    /**
     * Mirrors whether the last setVisibility call passed VISIBLE; isComponentVisible reads it.
     */
    private boolean visible = false;


    /**
     * The layout whose width the animators drive. It is bound in bindViews, so every animation
     * method expects bindViews to have run.
     */
    private LinearLayout animatedLayout;

    /**
     * Profile view width plus divider width, captured once in bindViews. animatePaymentWidth adds
     * it to the target width for a non-corporate call.
     */
    private int collapsedBaseWidth;
    /**
     * Payment container width minus the width of its text at bind time, so adding a new text's
     * measured width gives the container width for that text.
     */
    private int textAdjustedWidth;

    /**
     * Width recorded at the start of an animated collapse, or on a non-animated collapse while it
     * is still 0; an animated expand grows back to it.
     */
    private int expandedWidth;

    /**
     * Whether the last animatePaymentWidth call was corporate. A non-corporate call that follows a
     * corporate one still takes the animated branch, so the width can shrink back.
     */
    private boolean corporate = false;

    /**
     * When true, each completed expand schedules a collapse five seconds later.
     */
    protected boolean canCollapse;

    public ToolbarProfilePaymentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Measures with the regular typeface at the billing small title size. Null or empty text gives
     * 0, and the float result is truncated to whole pixels.
     */
    private int measureTextWidth(String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            int width = 0;

            final Typeface typeface = TypefaceUtils.getTypeface(ViaRiderApplication.getInstance(), R.string.typeface_regular);
            Paint paint = new Paint();
            paint.setTypeface(typeface);
            final Resources resources = ViaRiderApplication.getInstance().getResources();
            paint.setTextSize(resources.getDimensionPixelSize(R.dimen.billing_cc_small_title_size));

            width = (int)paint.measureText(text, 0, text.length());

            return width;
        }

        return 0;
    }

    private void setLayoutWidthFromExpandAnimator(ValueAnimator valueAnimator)
    {
        int w = (Integer) valueAnimator.getAnimatedValue();

        ViewGroup.LayoutParams lp = animatedLayout.getLayoutParams();
        lp.width = w;
        // Reassigning the params makes the view request a new layout; changing lp.width alone
        // would not resize it. The expand, collapse and grow update methods are identical.
        animatedLayout.setLayoutParams(lp);
    }

    private void setLayoutWidthFromCollapseAnimator(ValueAnimator valueAnimator)
    {
        int w = (Integer) valueAnimator.getAnimatedValue();

        ViewGroup.LayoutParams lp = animatedLayout.getLayoutParams();
        lp.width = w;
        animatedLayout.setLayoutParams(lp);
    }

    private void setLayoutWidthFromGrowAnimator(ValueAnimator valueAnimator)
    {
        int w = (Integer) valueAnimator.getAnimatedValue();

        ViewGroup.LayoutParams lp = animatedLayout.getLayoutParams();
        lp.width = w;
        animatedLayout.setLayoutParams(lp);
    }

    /**
     * Click listener that expands the collapsed payment component.
     */
    private View.OnClickListener clickListener = view -> ToolbarProfilePaymentView.this.onToggleClick(view);

    /**
     * Called when user clicked on the toggle bar - triggers expand action.
     *
     * @param view the view that sent the click action.
     */
    private void onToggleClick(View view) {
        expandProfileView();
    }

    /**
     * Runs from the delayed task scheduled in onExpanded and checks canCollapse again, so clearing
     * the flag within the five seconds stops that pending collapse.
     */
    private void collapseIfAllowed()
    {
        if (canCollapse) {
            collapseProfileView();
        }
    }

    private void onCollapsed()
    {
        logger.debug("CHECK_ANIMATION, onCollapsed");
        // New WRAP_CONTENT params drop the fixed pixel width the shrink animator left behind, so
        // the layout sizes to its content again.
        animatedLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Alpha is forced to full because a cancelled fade can leave these views partly
        // transparent.
        profileView.setAlpha(RiderConsts.FULL_ALPHA);
        paymentContainer.setAlpha(RiderConsts.FULL_ALPHA);
        accessoryView.setAlpha(RiderConsts.FULL_ALPHA);

        setDividerVisible(false);
        paymentMethodText.setVisibility(View.GONE);
        setEditCCArrowVisibility(View.GONE);
    }

    private void onExpanded()
    {
        // Same reset as onCollapsed: the animator's fixed width is dropped and all three views are
        // made fully opaque.
        animatedLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        profileView.setAlpha(RiderConsts.FULL_ALPHA);
        paymentContainer.setAlpha(RiderConsts.FULL_ALPHA);
        accessoryView.setAlpha(RiderConsts.FULL_ALPHA);

        setDividerVisible(true);
        paymentMethodText.setVisibility(View.VISIBLE);
        setEditCCArrowVisibility(View.VISIBLE);

        // Collapse if necessary
        if (canCollapse) {
            // Uses a 5000 ms delay on the main thread; collapseIfAllowed rechecks the flag when
            // the task fires.
            ActivityUtil.scheduleOnMainThread(() -> ToolbarProfilePaymentView.this.collapseIfAllowed(),
                    5000L);
        }
    }

    private int getCollapsedWidth()
    {
        // Four payment margins plus the icon, divider and card widths. Example: margin 8, icon 24,
        // divider 1, card 32 gives 32 + 24 + 1 + 32 = 89 px.
        return (int) (getResources().getDimensionPixelOffset(R.dimen.toolbar_payment_margin) * 4 +
                getResources().getDimensionPixelSize(R.dimen.toolbar_profile_icon_size) +
                getResources().getDimensionPixelSize(R.dimen.pu_do_passengers_divider_width) +
                getResources().getDimensionPixelSize(R.dimen.toolbar_profile_cc_width));
    }

    @Override
    public void setDividerVisible(boolean visible) {
        // The passed flag is not used; ProfileUtils.shouldShowProfileDivider decides. Calls in
        // this class with true or false therefore have the same effect.
        super.setDividerVisible(ProfileUtils.shouldShowProfileDivider());
    }

    public void showPaymentMethod (boolean corp, String cc)
    {
        animatePaymentWidth(corp, cc, null);
    }

    public void animatePaymentWidth(boolean corp, String cc, @Nullable Runnable animatedAction)
    {
        // Neither the previous state nor this call is corporate. There is no resize: the profile
        // is made opaque, marked animating, and the caller's action runs at once.
        if (!corporate && !corp)
        {
            corporate = false;
            logger.debug("CHECK_ANIMATION, no corporate");

            profileView.setAlpha(RiderConsts.FULL_ALPHA);
            setAnimating(true);

            if (animatedAction != null) {
                animatedAction.run();
            }

            return;
        }
        else
        {
            logger.debug("CHECK_ANIMATION, corporate");

            corporate = corp;

            // The animation starts from the current measured width of the whole component.
            int startingWidth = measureWidth(this);

            // Target width: the text-free container width, plus the new text's width when the text
            // is showing or the call is corporate, plus collapsedBaseWidth when not corporate,
            // minus the arrow width when not corporate and no arrow is shown. Example: 60 + 50 +
            // 40 - 12 = 138.
            int finalWidth = textAdjustedWidth;
            if (paymentMethodText.getVisibility() == View.VISIBLE || corp) {
                finalWidth += measureTextWidth(cc);
            }

            if (!corp) {
                finalWidth += collapsedBaseWidth;
            }

            if (!corp && !ProfileUtils.shouldShowPaymentArrow()) {
                finalWidth -= getResources().getDimensionPixelSize(R.dimen.payment_arrow_width);
            }

            // The text is made visible only after the target is computed, so the visibility check
            // above sees the previous state.
            paymentMethodText.setVisibility(View.VISIBLE);
            if (corp)
            {
                // Only a corporate call replaces the displayed payment text here.
                setPaymentMethodText(cc, true);
            }
            else
            {
                
                profileView.setAlpha(RiderConsts.FULL_ALPHA);
                setAnimating(true);
            }

            ValueAnimator growAnimation = ValueAnimator.ofInt(startingWidth, finalWidth);

            growAnimation.addUpdateListener(valueAnimator -> ToolbarProfilePaymentView.this.setLayoutWidthFromExpandAnimator(valueAnimator));

            growAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    
                    // A corporate resize clears the animating flag when the animator stops. A
                    // non-corporate one leaves the flag as it was set before the animation.
                    if (corp) {
                        setAnimating(false);
                    }

                    if (animatedAction != null) {
                        animatedAction.run();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    
                    if (corp) {
                        setAnimating(false);
                    }

                    if (animatedAction != null) {
                        animatedAction.run();
                    }
                }
            });
            growAnimation.setDuration(200);
            growAnimation.start();
        }
    }

    public void collapseProfileView()
    {
        // The component is measured a second time if the first result is 0. If it is still 0, the
        // non-animated path below is taken.
        int measuredWidth = measureWidth(ToolbarProfilePaymentView.this);
        logger.debug("collapseProfileView, animate: measuredWidth = " + measuredWidth);
        if (measuredWidth == 0) {
            measuredWidth = measureWidth(ToolbarProfilePaymentView.this);
            logger.debug("collapseProfileView, animate_2: measuredWidth = " + measuredWidth);
        }

        // Animates only when already expanded, visible and measurable; otherwise the collapsed
        // state is applied directly.
        if (this.expanded &&
                ToolbarProfilePaymentView.this.getVisibility() == View.VISIBLE &&
                measuredWidth != 0) {
            logger.debug("collapseProfileView, animate");
            // Recorded so a later animated expand can grow back to this width.
            this.expandedWidth = measuredWidth;
            logger.debug("collapseProfileView, animate: mExpandedWidth = " + this.expandedWidth);

            int finalWidth = getCollapsedWidth();

            AnimatorSet fadeOut = new AnimatorSet();
            fadeOut.playTogether(ObjectAnimator.ofFloat(this.profileView, View.ALPHA, RiderConsts.FULL_ALPHA, RiderConsts.ZERO_ALPHA),
                    ObjectAnimator.ofFloat(this.paymentContainer, View.ALPHA, RiderConsts.FULL_ALPHA, RiderConsts.ZERO_ALPHA),
                    ObjectAnimator.ofFloat(this.accessoryView, View.ALPHA, RiderConsts.FULL_ALPHA, RiderConsts.ZERO_ALPHA));
            fadeOut.setDuration(200L);

            ValueAnimator firstShrinkAnimator = ValueAnimator.ofInt(this.expandedWidth, finalWidth);
            
            firstShrinkAnimator.addUpdateListener(valueAnimator -> ToolbarProfilePaymentView.this.setLayoutWidthFromCollapseAnimator(valueAnimator));
            
            firstShrinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    
                    // The divider, text and arrow are hidden as the shrink starts so the content
                    // fits the narrower width.
                    ToolbarProfilePaymentView.this.setDividerVisible(false);
                    ToolbarProfilePaymentView.this.paymentMethodText.setVisibility(View.GONE);
                    ToolbarProfilePaymentView.this.setEditCCArrowVisibility(View.GONE);
                }
            });
            firstShrinkAnimator.setDuration(200L);

            AnimatorSet fadeIn = new AnimatorSet();
            fadeIn.playTogether(ObjectAnimator.ofFloat(this.profileView,
                            "alpha", RiderConsts.ZERO_ALPHA, RiderConsts.FULL_ALPHA),
                    ObjectAnimator.ofFloat(this.paymentContainer,
                            "alpha", RiderConsts.ZERO_ALPHA, RiderConsts.FULL_ALPHA),
                    ObjectAnimator.ofFloat(this.accessoryView,
                            "alpha", RiderConsts.ZERO_ALPHA, RiderConsts.FULL_ALPHA));
            fadeIn.setDuration(200L);

            AnimatorSet animatorSet = new AnimatorSet();
            // All three parts last 200 ms and start together, so the fade-out and fade-in overlap
            // instead of running in sequence.
            animatorSet.playTogether(fadeOut, firstShrinkAnimator, fadeIn);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);

                    // Cancel and end both settle the same collapsed state, so a cancelled
                    // animation still leaves consistent widths and alphas.
                    ToolbarProfilePaymentView.this.onCollapsed();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    
                    ToolbarProfilePaymentView.this.onCollapsed();
                }
            });
            animatorSet.start();
        } else {
            logger.debug("collapseProfileView, without animation");

            // Keeps a previously recorded width and only fills it when none exists yet.
            if (this.expandedWidth == 0)
            {
                expandedWidth = measuredWidth;
                logger.debug("collapseProfileView, without animation: mExpandedWidth = " + this.expandedWidth);
            }

            onCollapsed();
            this.setVisibility(View.VISIBLE);
        }

        // The flag and the click targets change at call time, before any animation ends. While
        // collapsed, a tap on the animated layout calls expandProfileView.
        expanded = false;

        setProfileSelectionClickable(expanded);
        profileView.setClickable(expanded);
        animatedLayout.setOnClickListener(clickListener);
    }

    public void expandProfileView()
    {
        // A disabled component ignores expand requests, including the toggle click.
        if (!this.isEnabled()) return;

        // True when already expanded, or when not visible. Either way the expanded state is
        // applied directly, without animation.
        if (this.expanded || (!this.expanded && this.getVisibility() != View.VISIBLE))
        {
            logger.debug("expandProfileView, without animation");
            onExpanded();
            setVisibility(View.VISIBLE);
        }
        else
        {
            logger.debug("expandProfileView, animate");

            // Grows from the current width to expandedWidth, which stays 0 until a collapse has
            // recorded it.
            ValueAnimator growAnimation = ValueAnimator.ofInt(measureWidth(ToolbarProfilePaymentView.this), this.expandedWidth);

            growAnimation.addUpdateListener(valueAnimator -> ToolbarProfilePaymentView.this.setLayoutWidthFromGrowAnimator(valueAnimator));

            growAnimation.setDuration(200L);

            AnimatorSet fadeOut = new AnimatorSet();
            fadeOut.playTogether(ObjectAnimator.ofFloat(this.profileView, View.ALPHA, RiderConsts.FULL_ALPHA, RiderConsts.ZERO_ALPHA),
                    ObjectAnimator.ofFloat(this.paymentContainer, View.ALPHA, RiderConsts.FULL_ALPHA, RiderConsts.ZERO_ALPHA),
                    ObjectAnimator.ofFloat(this.accessoryView, View.ALPHA, RiderConsts.FULL_ALPHA, RiderConsts.ZERO_ALPHA));
            fadeOut.setDuration(200L);

            AnimatorSet combineAnimatorSet = new AnimatorSet();
            combineAnimatorSet.playTogether(growAnimation, fadeOut);

            AnimatorSet fadeIn = new AnimatorSet();
            fadeIn.playTogether(ObjectAnimator.ofFloat(this.profileView, View.ALPHA, RiderConsts.ZERO_ALPHA, RiderConsts.FULL_ALPHA),
                                ObjectAnimator.ofFloat(this.paymentContainer, View.ALPHA, RiderConsts.ZERO_ALPHA, RiderConsts.FULL_ALPHA),
                                ObjectAnimator.ofFloat(this.accessoryView, View.ALPHA, RiderConsts.ZERO_ALPHA, RiderConsts.FULL_ALPHA));
            fadeIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // The expanded-only elements are shown as the fade-in starts, while the grow
                    // is still running.
                    ToolbarProfilePaymentView.this.setDividerVisible(true);
                    ToolbarProfilePaymentView.this.paymentMethodText.setVisibility(View.VISIBLE);
                    ToolbarProfilePaymentView.this.setEditCCArrowVisibility(View.VISIBLE);
                }
            });
            fadeIn.setDuration(200L);

            AnimatorSet animatorSet = new AnimatorSet();
            // The grow and fade-out pair and the fade-in all start at once.
            animatorSet.playTogether(combineAnimatorSet, fadeIn);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);

                    ToolbarProfilePaymentView.this.onExpanded();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    ToolbarProfilePaymentView.this.onExpanded();
                }
            });
            animatorSet.start();
        }
        // Marked expanded immediately. The layout's own click listener is removed so the profile
        // selection can take taps instead.
        expanded = true;

        setProfileSelectionClickable(expanded);
        profileView.setClickable(expanded);
        animatedLayout.setOnClickListener(null);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.payment_component_toolbar;
    }

    public void applyMultiProfileLayout() {
        // The same margin is used as start and end padding of the payment container and as start
        // padding of the profile view.
        float paddingStart = getResources().getDimension(R.dimen.toolbar_payment_margin);
        paymentContainer.setPadding((int) paddingStart, paymentContainer.getPaddingTop(), (int) paddingStart, paymentContainer.getPaddingBottom());
        profileView.setPadding((int) paddingStart, profileView.getPaddingTop(), profileView.getPaddingEnd(), profileView.getPaddingBottom());

        setProfileSelectorVisible(true);
        setPaymentSelectorEnabled(true);
        setDividerVisible(true);
    }

    public void applySingleProfileLayout() {
        int paymentLeftPadding = (int) getResources().getDimension(R.dimen.toolbar_payment_left_padding_single_profile);
        int profileLeftPadding = (int) getResources().getDimension(R.dimen.toolbar_payment_method_left_padding_single_profile);
        // Single profile: separate left paddings and no end padding on the payment container. Both
        // selectors are turned off.
        paymentContainer.setPadding(paymentLeftPadding, paymentContainer.getPaddingTop(), 0, paymentContainer.getPaddingBottom());
        profileView.setPadding(profileLeftPadding, profileView.getPaddingTop(), profileView.getPaddingEnd(), profileView.getPaddingBottom());

        setSingleProfileVisible(true);
        setProfileSelectorVisible(false);
        setPaymentSelectorEnabled(false);
        // Goes through the override, so the divider follows ProfileUtils rather than this false.
        setDividerVisible(false);
        setEditCCArrowVisibility(View.VISIBLE);
    }

    public void showPaymentMethodWithDelay(boolean isCorporate, String paymentMethod) {
        // Delegates straight to showPaymentMethod; no delay is applied here.
        showPaymentMethod(isCorporate, paymentMethod);
    }

    public boolean isComponentVisible() {
        return visible;
    }

    @Override
    protected void bindViews()
    {
        super.bindViews();

        animatedLayout = (LinearLayout) this.findViewById(R.id.llViewToAnimate);
        // The base widths are measured once, from the views' content at bind time. Later changes
        // to the profile or text do not update them.
        collapsedBaseWidth = measureWidth(profileView);
        collapsedBaseWidth += getResources().getDimensionPixelSize(R.dimen.pu_do_passengers_divider_width);

        textAdjustedWidth = measureWidth(paymentContainer);
        textAdjustedWidth -= measureTextWidth(this.paymentMethodText.getText().toString());
    }

    public void setCanCollapsePaymentComponentIfExpanded(boolean value)
    {
        canCollapse = value;
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        // Tracks visibility through the override so isComponentVisible does not have to query the
        // view.
        visible = (visibility == View.VISIBLE);
    }
}
