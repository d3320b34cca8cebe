/*
 * Each subclass names a layout through getLayoutResourceId. The constructor inflates that layout
 * into this view, and bindViews then looks up the shared children by id and stores them in
 * protected fields. The public setters only change visibility, clickability or text on those
 * fields. A subclass layout must therefore contain the ids used by the setters that are called on
 * it.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import maacom.saptco.R;

/**
 * The base of the profile-and-payment chips: inflates the subclass's layout, binds its profile,
 * divider, payment method and edit-arrow views, and offers the small switches subclasses animate.
 */
public abstract class ProposalPayloadHelper extends RelativeLayout {

    protected View profileView;
    protected View paymentContainer;
    protected View accessoryView;
    protected TextView paymentMethodText;
    protected View dividerView;
    protected View editCCArrowView;
    protected View profileSelectorView;
    protected View singleProfileView;
    /**
     * expanded starts true; animating is set, together with clickability, by setAnimating.
     */
    protected boolean expanded = true;
    protected boolean animating;

    public ProposalPayloadHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs inside this constructor, before the subclass's own fields are initialised, so
        // getLayoutResourceId must not depend on them; passing this as the parent puts the
        // layout's root inside this view.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        bindViews();
    }

    @LayoutRes
    protected abstract int getLayoutResourceId();

    protected void bindViews() {
        profileView = findViewById(R.id.tvProfileName);
        paymentContainer = findViewById(R.id.llPaymentContainer);
        accessoryView = findViewById(R.id.ivPaymentAccessory);
        paymentMethodText = findViewById(R.id.tvPaymentMethod);
        dividerView = findViewById(R.id.vProfilePaymentDivider);
        editCCArrowView = findViewById(R.id.ivEditCCArrow);
        profileSelectorView = findViewById(R.id.ivProfileSelector);
        singleProfileView = findViewById(R.id.ivSingleProfile);
    }

    /** The view's width after measuring it unconstrained; a laid-out view keeps its own width. */
    protected int measureWidth(View view) {
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        // Example: a text view that has not been laid out has width 0, so it is measured with
        // UNSPECIFIED specs and reports the width its content wants.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEditCCArrowVisibility(int visibility) {
        editCCArrowView.setVisibility(visibility);
    }

    /** Sets the payment method's text; a corporate method shows it in the profile's place too. */
    public void setPaymentMethodText(String text, boolean corporate) {
        paymentMethodText.setText(text);
        // The payment text is always made visible; only the profile view's visibility depends on
        // corporate.
        paymentMethodText.setVisibility(VISIBLE);
        profileView.setVisibility(corporate ? GONE : VISIBLE);
    }

    /** While animating, the chip takes no clicks. */
    public void setAnimating(boolean animating) {
        this.animating = animating;
        // Clickability is always the opposite of animating, so ending an animation makes the chip
        // clickable even if it was not clickable before.
        setClickable(!animating);
    }

    public void setProfileSelectionClickable(boolean clickable) {
        profileSelectorView.setClickable(clickable);
    }

    public void setProfileSelectorVisible(boolean visible) {
        profileSelectorView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPaymentSelectorEnabled(boolean enabled) {
        // Enabled and clickable always change together.
        paymentContainer.setEnabled(enabled);
        paymentContainer.setClickable(enabled);
    }

    public void setSingleProfileVisible(boolean visible) {
        singleProfileView.setVisibility(visible ? VISIBLE : GONE);
    }
}
