/*
 * A compound view that inflates its own layout into itself and gives callers a title text and an
 * arrow image, so they can set styled title text and show or hide the arrow.
 */
package via.rider.components.pubtrans;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import maacom.saptco.R;

public class MultilineSelectorView extends ConstraintLayout {
    private TextView titleView;
    private ImageView arrowImageView;

    public MultilineSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        // Using this view as the inflation root attaches the layout's children here, so the
        // lookups below can find them. setArrowVisibility and setTitle depend on this having run
        // in the constructor.
        ViewGroup.inflate(getContext(), R.layout.view_multiline_selector, this);
        titleView = findViewById(R.id.tvTitle);
        arrowImageView = findViewById(R.id.ivArrow);
    }

    public void setArrowVisibility(int visibility){
        arrowImageView.setVisibility(visibility);
    }

    public void setTitle(SpannableString titleText) {
        titleView.setText(titleText);
    }
}
