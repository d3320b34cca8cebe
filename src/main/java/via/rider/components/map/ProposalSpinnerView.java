/*
 * A frame holding one indeterminate progress bar, built in code rather than inflated and centred
 * at its natural size.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/**
 * The proposal drawer's waiting state: a spinner shown while the proposals are being asked for.
 */
public class ProposalSpinnerView extends FrameLayout {

    public ProposalSpinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Stops any fade still running and shows the spinner whole again. */
    public void reset() {
        // Cancelling first stops a running animation from changing alpha again after it is set to
        // 1.
        animate().cancel();
        setAlpha(1f);
    }
}
