/*
 * Builds a horizontal row in code from three children: the profile text, the payment method text
 * and a progress wheel that starts hidden. showPaymentMethodProgress swaps the wheel and the
 * payment text. setSchedulerButtonVisible recomputes the end padding from the base read at
 * construction.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The row under a proposal that names the rider's current profile and payment method (its two texts, filled by
 * {@code ProfileUtils.setupProfilePaymentView}); a progress wheel stands in for the payment method while it loads,
 * and the row's end leaves room for the scheduler button when that shows.
 */
public class ProposalProfilePaymentView extends LinearLayout {

    private final TextView profileView;
    private final TextView paymentMethodView;
    private final ProgressBar paymentMethodProgress;
    /**
     * The end padding from the layout attributes, read once after super has applied them;
     * setSchedulerButtonVisible always adds to this base, so repeated calls never stack.
     */
    private final int endPadding;

    public ProposalProfilePaymentView(Context context) {
        this(context, null);
    }

    public ProposalProfilePaymentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        profileView = new TextView(context);
        paymentMethodView = new TextView(context);
        paymentMethodProgress = new ProgressBar(context);
        paymentMethodProgress.setVisibility(GONE);
        addView(profileView);
        addView(paymentMethodView);
        addView(paymentMethodProgress);
        endPadding = getPaddingEnd();
    }

    /** Shows the progress wheel in place of the payment method, or the payment method again. */
    public void showPaymentMethodProgress(boolean shouldShow) {
        paymentMethodProgress.setVisibility(shouldShow ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the payment text's space in the row while the wheel
        // shows.
        paymentMethodView.setVisibility(shouldShow ? INVISIBLE : VISIBLE);
    }

    /** Keeps the row's end clear of the scheduler button while the button shows. */
    public void setSchedulerButtonVisible(boolean shouldShow) {
        int schedulerSpace = shouldShow ? getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) : 0;
        // Example: with a base end padding of 16 px and an app icon size of 48 px, showing the
        // button sets 64 px and hiding it sets 16 px again.
        setPaddingRelative(getPaddingStart(), getPaddingTop(), endPadding + schedulerSpace, getPaddingBottom());
    }
}
