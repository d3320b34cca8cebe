/*
 * Holds four stacked panels and keeps exactly one visible, tracked by viewState. setViewState() is
 * the single place that changes visibility, and showDriverStatusTitle() calls it itself after
 * filling its texts. Callers such as AcceptedProposalView use hasViewState() to act only when a
 * given panel is on screen.
 */
package via.rider.components.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import maacom.saptco.R;

/**
 * The header of the accepted-proposal sheet. It shows one panel at a time: the ride content (title
 * and pickup address), the driver status while a driver is reassigned, the boarding scan, or the
 * passenger count.
 */
public class AcceptedProposalTopView extends LinearLayout {

    public enum ViewState {
        CONTENT,
        DRIVER_STATUS,
        SCAN,
        PASSENGERS
    }

    /**
     * Mirrors which panel is visible. Callers must go through setViewState() so the field and the
     * panels stay in step.
     */
    private ViewState viewState = ViewState.CONTENT;
    private View contentPanel;
    private View driverStatusPanel;
    private View scanPanel;
    private View passengersPanel;
    private TextView tvTitle;
    private TextView tvPickupAddress;
    private TextView tvDriverStatusTitle;
    private TextView tvDriverStatusSubTitle;

    public AcceptedProposalTopView(Context context) {
        this(context, null);
    }

    public AcceptedProposalTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.accepted_proposal_top_view, this);
        contentPanel = findViewById(R.id.llAcceptedProposalContent);
        driverStatusPanel = findViewById(R.id.llAcceptedProposalDriverStatus);
        scanPanel = findViewById(R.id.llAcceptedProposalScan);
        passengersPanel = findViewById(R.id.llAcceptedProposalPassengers);
        tvTitle = findViewById(R.id.tvAcceptedProposalTitle);
        tvPickupAddress = findViewById(R.id.tvAcceptedProposalPickupAddress);
        tvDriverStatusTitle = findViewById(R.id.tvDriverStatusTitle);
        tvDriverStatusSubTitle = findViewById(R.id.tvDriverStatusSubTitle);
        // This forces the content panel regardless of what the layout XML makes visible, so
        // exactly one panel shows from the start.
        setViewState(ViewState.CONTENT);
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        // Each panel compares against the new state, so any state, including the current one,
        // hides the other three. For example, SCAN leaves only scanPanel visible.
        contentPanel.setVisibility(viewState == ViewState.CONTENT ? VISIBLE : GONE);
        driverStatusPanel.setVisibility(viewState == ViewState.DRIVER_STATUS ? VISIBLE : GONE);
        scanPanel.setVisibility(viewState == ViewState.SCAN ? VISIBLE : GONE);
        passengersPanel.setVisibility(viewState == ViewState.PASSENGERS ? VISIBLE : GONE);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public boolean hasViewState(ViewState viewState) {
        // This is an enum identity check; AcceptedProposalView uses it to close a panel only when
        // that panel is the one on screen.
        return this.viewState == viewState;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setPickupAddress(String pickupAddress) {
        tvPickupAddress.setText(pickupAddress);
        // A null or empty address hides the line instead of leaving a blank gap under the title.
        tvPickupAddress.setVisibility(TextUtils.isEmpty(pickupAddress) ? GONE : VISIBLE);
    }

    public void showDriverStatusTitle(String title, String subTitle) {
        tvDriverStatusTitle.setText(title);
        tvDriverStatusSubTitle.setText(subTitle);
        // The title line is always kept visible; only an empty subtitle is hidden.
        tvDriverStatusSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        // Switching is part of this call, so the driver status replaces whatever panel was
        // showing, including the scan or passengers panel.
        setViewState(ViewState.DRIVER_STATUS);
    }

    /**
     * Empties the ride texts; the panel shown is left as it is.
     */
    public void clear() {
        // The address and subtitle visibility is not recalculated here; it stays as the last
        // setPickupAddress or showDriverStatusTitle left it.
        tvTitle.setText(null);
        tvPickupAddress.setText(null);
        tvDriverStatusTitle.setText(null);
        tvDriverStatusSubTitle.setText(null);
    }
}
