/*
 * Builds the in-ride sheet from in_ride_layout and gives one setter per part, so a controller
 * drives all content. The view itself keeps only the sheet state, the tip options and choice, and
 * the spread-love close flag. A tap on the sheet flips it through setBottomSheetState, which shows
 * the details unless collapsed and tells both listeners of real changes. Tip buttons are rebuilt
 * from the options list with matching indexes, and a tap flows through selectTip to the tipping
 * listener. The height getters read laid-out views and give 0 for hidden parts.
 */
package via.rider.components.map;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideStatus2;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.sharing.SharingOption;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.infra.frontend.error.APIError;
import via.rider.interfaces.BottomSheetCallback;
import via.rider.interfaces.CloseBottomSheetCallback;
import via.rider.interfaces.RideUpdateListener;

/**
 * The sheet shown during the ride: the inter-modal banner, the personal fare meter, the driver's
 * photo, tipping, the "spread the love" sharing box and the support buttons. Its expanded or
 * collapsed state is kept here and reported to the listeners set by the controller.
 */
public class InRideView extends BaseLayoutView {

    private View sheetLayout;
    private View detailsLayout;
    private TextView tvInterModalBanner;
    private View personalMeterLayout;
    private TextView tvPersonalMeter;
    private TextView tvCurrency;
    private ProgressBar fareProgress;
    private ImageView ivDriverPhoto;
    private View tippingLayout;
    private TextView tvTippingHeader;
    private TextView tvTippingSubHeader;
    private TextView tvTippingError;
    private LinearLayout tipOptionsLayout;
    private View spreadLoveLayout;
    private TextView tvSpreadLoveHeader;
    private TextView tvSpreadLoveSubHeader;
    private LinearLayout sharingOptionsLayout;
    private View btnFareInfo;
    private View btnInRideSupport;
    private View btnTripSupport;
    private View btnInRideZoomMode;

    /**
     * Starts collapsed, so the reset() in the constructor changes no state and calls no listener;
     * it only hides the details.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    @Nullable
    private CloseBottomSheetCallback bottomSheetStateListener;
    @Nullable
    private BottomSheetCallback interactionListener;
    @Nullable
    private RideUpdateListener tippingListener;
    @Nullable
    private View.OnClickListener interModalClickListener;
    @Nullable
    private InterModalData interModalData;
    /**
     * Kept in step with the buttons in tipOptionsLayout: button i stands for
     * tippingOptions.get(i), which selectTip and refreshTipSelection rely on.
     */
    private final List<RideStatus2> tippingOptions = new ArrayList<>();
    /**
     * Null when nothing is chosen; otherwise an index into tippingOptions, which setChosenTipIndex
     * does not check against the list.
     */
    @Nullable
    private Integer chosenTipIndex;
    /**
     * Stored only for callers to read back; nothing in this class shows it.
     */
    private String tippingCurrency;
    private RideSupplier rideSupplier;
    /**
     * Set true by the close button and false by reset(). setSpreadLoveVisibility does not read it,
     * so callers check isSpreadLoveHidden before showing the box.
     */
    private boolean spreadLoveHidden;

    public InRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // After super: the views are found by then, and this class's fields are set.
        reset();
    }

    public InRideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // After super: the views are found by then, and this class's fields are set.
        reset();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.in_ride_layout;
    }

    @Override
    protected void initViews() {
        sheetLayout = findViewById(R.id.llInRideSheet);
        detailsLayout = findViewById(R.id.llInRideDetails);
        tvInterModalBanner = findViewById(R.id.tvInRideInterModalBanner);
        personalMeterLayout = findViewById(R.id.llPersonalMeter);
        tvPersonalMeter = findViewById(R.id.tvPersonalMeter);
        tvCurrency = findViewById(R.id.tvPersonalMeterCurrency);
        fareProgress = findViewById(R.id.pbFareProgress);
        ivDriverPhoto = findViewById(R.id.ivInRideDriverPhoto);
        tippingLayout = findViewById(R.id.llTipping);
        tvTippingHeader = findViewById(R.id.tvTippingHeader);
        tvTippingSubHeader = findViewById(R.id.tvTippingSubHeader);
        tvTippingError = findViewById(R.id.tvTippingError);
        tipOptionsLayout = findViewById(R.id.llTipOptions);
        spreadLoveLayout = findViewById(R.id.llSpreadLove);
        tvSpreadLoveHeader = findViewById(R.id.tvSpreadLoveHeader);
        tvSpreadLoveSubHeader = findViewById(R.id.tvSpreadLoveSubHeader);
        sharingOptionsLayout = findViewById(R.id.llSharingOptions);
        btnFareInfo = findViewById(R.id.btnFareInfo);
        btnInRideSupport = findViewById(R.id.btnInRideSupport);
        btnTripSupport = findViewById(R.id.btnTripSupport);
        btnInRideZoomMode = findViewById(R.id.btnInRideZoomMode);

        // The listener field is read at tap time, so setInterModalClickListener may be called
        // before or after this, and a null listener makes taps do nothing.
        tvInterModalBanner.setOnClickListener(v -> {
            if (interModalClickListener != null) {
                interModalClickListener.onClick(v);
            }
        });
        // Hides the box and records it, so isSpreadLoveHidden stays true until the next reset().
        findViewById(R.id.btnSpreadLoveClose).setOnClickListener(v -> {
            spreadLoveHidden = true;
            setSpreadLoveVisibility(GONE);
        });
        // Any state other than expanded, such as half-expanded, goes to expanded; expanded goes to
        // collapsed.
        sheetLayout.setOnClickListener(v -> setBottomSheetState(isExpanded()
                ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED));
    }

    // region sheet state

    public void setBottomSheetStateListener(@Nullable CloseBottomSheetCallback listener) {
        this.bottomSheetStateListener = listener;
    }

    public void setInteractionListener(@Nullable BottomSheetCallback listener) {
        this.interactionListener = listener;
    }

    public int getBottomSheetState() {
        return bottomSheetState;
    }

    public void setBottomSheetState(int state) {
        // Compared before storing so the listeners hear only real changes, while the details
        // visibility is reapplied on every call.
        boolean changed = bottomSheetState != state;
        bottomSheetState = state;
        // Only collapsed hides the details; expanded, half-expanded, dragging or settling all show
        // them.
        detailsLayout.setVisibility(state == BottomSheetBehavior.STATE_COLLAPSED ? GONE : VISIBLE);
        if (changed) {
            // The state listener is told first, then the interaction listener, both with
            // sheetLayout as the view.
            if (bottomSheetStateListener != null) {
                bottomSheetStateListener.onStateChanged2(sheetLayout, state);
            }
            if (interactionListener != null) {
                interactionListener.onStateChanged2(sheetLayout, state);
            }
        }
    }

    public boolean isExpanded() {
        return bottomSheetState == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void collapse() {
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * getHeight() is 0 until the sheet has been laid out.
     */
    public int getBottomViewHeight() {
        return sheetLayout.getHeight();
    }

    public int getTopViewHeight() {
        // Counts the banner only when VISIBLE; INVISIBLE or GONE both give 0.
        return tvInterModalBanner.getVisibility() == VISIBLE ? tvInterModalBanner.getHeight() : 0;
    }

    public int getPersonalMeterHeight() {
        // Example: a meter row laid out 120 px high gives 120 while shown and 0 after
        // hidePersonalMeter.
        return isPersonalMeterShown() ? personalMeterLayout.getHeight() : 0;
    }

    public int getSupportButtonHeight() {
        // Only the trip-support button is measured; the in-ride support button is not counted.
        return btnTripSupport.getVisibility() == VISIBLE ? btnTripSupport.getHeight() : 0;
    }

    /**
     * Back to the state of a new ride: collapsed, with no meter, tip, photo or banner.
     */
    public void reset() {
        // Collapsing first fires both listeners if the sheet was open.
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        hideInterModalBanner();
        hidePersonalMeter();
        hideFareProgress();
        setDriverPhotoVisibility(GONE);
        // Options, buttons and the choice are cleared before the section is hidden, so the next
        // ride starts with no chosen tip.
        resetTipping();
        setTippingVisible(false);
        // Clearing the flag lets the box be shown again; it stays GONE until a caller shows it.
        spreadLoveHidden = false;
        setSpreadLoveVisibility(GONE);
    }

    public void setRideSupplier(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    // endregion

    // region buttons

    public void setFareInfoButtonClickListener(View.OnClickListener listener) {
        btnFareInfo.setOnClickListener(listener);
    }

    public void setInRideSupportButtonClickListener(View.OnClickListener listener) {
        btnInRideSupport.setOnClickListener(listener);
    }

    public void setInRideSupportButtonVisibility(int visibility) {
        btnInRideSupport.setVisibility(visibility);
    }

    public void setTripSupportButtonClickListener(View.OnClickListener listener) {
        btnTripSupport.setOnClickListener(listener);
    }

    public void setTripSupportButtonVisibility(int visibility) {
        btnTripSupport.setVisibility(visibility);
    }

    /**
     * The trip-support button shows only when the server sends its configuration.
     */
    public void setTripSupportButtonConfig(@Nullable TripSupport tripSupport) {
        // Only the presence of the configuration matters; none of its fields are read here.
        setTripSupportButtonVisibility(tripSupport != null ? VISIBLE : GONE);
    }

    public void setInRideZoomModeButtonVisibility(int visibility) {
        btnInRideZoomMode.setVisibility(visibility);
    }

    // endregion

    // region inter-modal

    public void showInterModalBanner(String title) {
        tvInterModalBanner.setText(title);
        tvInterModalBanner.setVisibility(VISIBLE);
    }

    public void hideInterModalBanner() {
        tvInterModalBanner.setVisibility(GONE);
    }

    /**
     * Only stored for callers to read back; the banner text is set separately by
     * showInterModalBanner.
     */
    public void setInterModalData(@Nullable InterModalData interModalData) {
        this.interModalData = interModalData;
    }

    @Nullable
    public InterModalData getInterModalData() {
        return interModalData;
    }

    public void setInterModalClickListener(@Nullable View.OnClickListener listener) {
        this.interModalClickListener = listener;
    }

    // endregion

    // region personal meter

    public void showPersonalMeter() {
        personalMeterLayout.setVisibility(VISIBLE);
    }

    public void hidePersonalMeter() {
        personalMeterLayout.setVisibility(GONE);
    }

    public boolean isPersonalMeterShown() {
        return personalMeterLayout.getVisibility() == VISIBLE;
    }

    public void setPersonalMeter(String meter) {
        // Sets the text only; showPersonalMeter decides whether it is seen.
        tvPersonalMeter.setText(meter);
    }

    public void setCurrency(String currency) {
        tvCurrency.setText(currency);
    }

    public void showFareProgress() {
        fareProgress.setVisibility(VISIBLE);
    }

    public void hideFareProgress() {
        fareProgress.setVisibility(GONE);
    }

    // endregion

    // region driver

    public void loadDriverPhoto(String url) {
        // Glide loads the image asynchronously into the view. Visibility is not changed, so the
        // caller also uses setDriverPhotoVisibility.
        Glide.with(ivDriverPhoto).load(url).into(ivDriverPhoto);
    }

    public void setDriverPhotoVisibility(int visibility) {
        ivDriverPhoto.setVisibility(visibility);
    }

    // endregion

    // region tipping

    public void setTippingListener(@Nullable RideUpdateListener listener) {
        this.tippingListener = listener;
    }

    public void setTippingVisible(boolean visible) {
        tippingLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isTippingShown() {
        return tippingLayout.getVisibility() == VISIBLE;
    }

    public void setTippingHeader(String header) {
        tvTippingHeader.setText(header);
    }

    public void setTippingSubHeader(String subHeader) {
        tvTippingSubHeader.setText(subHeader);
        // Null or empty text hides the sub-header, as resetTipping does by passing null.
        tvTippingSubHeader.setVisibility(TextUtils.isEmpty(subHeader) ? GONE : VISIBLE);
    }

    public void setTippingCurrency(String currency) {
        this.tippingCurrency = currency;
    }

    public String getTippingCurrency() {
        return tippingCurrency;
    }

    /**
     * One button per option; a tap selects it and tells the tipping listener.
     */
    public void setTippingOptions(List<RideStatus2> options) {
        // The list and the buttons are both cleared before rebuilding, so each button's index
        // matches its option.
        tippingOptions.clear();
        tipOptionsLayout.removeAllViews();
        // Null means no options: the section is left with no buttons.
        if (options != null) {
            tippingOptions.addAll(options);
        }
        for (int i = 0; i < tippingOptions.size(); i++) {
            final int index = i;
            Button optionButton = new Button(getContext());
            optionButton.setText(tippingOptions.get(i).getTitle());
            optionButton.setOnClickListener(v -> selectTip(index, true));
            // Width 0 with weight 1 gives equal widths, so three options each take a third of the
            // row.
            tipOptionsLayout.addView(optionButton, new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1f));
        }
        tvTippingError.setVisibility(GONE);
        // chosenTipIndex is not cleared here. A kept index marks the new button at that position,
        // and an index past the new list marks none.
        refreshTipSelection();
    }

    public void setChosenTipIndex(@Nullable Integer chosenTipIndex) {
        // No range check and no listener call: this shows a choice that is already known, e.g.
        // index 1 selects the second button.
        this.chosenTipIndex = chosenTipIndex;
        refreshTipSelection();
    }

    /**
     * Marks the option as chosen; {@code notifyListener} is true for the rider's own taps, which
     * the tipping listener then sends.
     */
    public void selectTip(int index, boolean notifyListener) {
        // Taps out of range, or calls before any options are set, are ignored and leave the choice
        // and the error as they were.
        if (index < 0 || index >= tippingOptions.size()) {
            return;
        }
        chosenTipIndex = index;
        refreshTipSelection();
        tvTippingError.setVisibility(GONE);
        if (notifyListener && tippingListener != null) {
            // Passes the index and its option; the middle argument is always null from here.
            tippingListener.updateRideStatus(index, null, tippingOptions.get(index));
        }
    }

    public void clearTipSelection() {
        chosenTipIndex = null;
        refreshTipSelection();
    }

    public void resetTipping() {
        // Clears the choice while the old buttons still exist, so they are deselected before they
        // are removed.
        clearTipSelection();
        // Also run from the constructor (initViews), before this field's initializer has run.
        if (tippingOptions != null) tippingOptions.clear();
        tipOptionsLayout.removeAllViews();
        setTippingHeader(null);
        setTippingSubHeader(null);
        tvTippingError.setVisibility(GONE);
    }

    public void showTippingError(@Nullable APIError error) {
        // A null error or an empty message falls back to the tipping_error string.
        String message = error != null ? error.getMessage() : null;
        tvTippingError.setText(TextUtils.isEmpty(message) ? getResources().getString(R.string.tipping_error) : message);
        tvTippingError.setVisibility(VISIBLE);
        // The chosen option is deselected, so no button stays marked while the error shows.
        clearTipSelection();
    }

    private void refreshTipSelection() {
        for (int i = 0; i < tipOptionsLayout.getChildCount(); i++) {
            // The null check comes first because comparing a null Integer with an int would unbox
            // it and throw. Example: chosenTipIndex 1 selects child 1 and clears all others.
            tipOptionsLayout.getChildAt(i).setSelected(chosenTipIndex != null && chosenTipIndex == i);
        }
    }

    // endregion

    // region spread the love

    public void setSpreadLoveTexts(String header, String subHeader) {
        tvSpreadLoveHeader.setText(header);
        tvSpreadLoveSubHeader.setText(subHeader);
    }

    /**
     * Hiding it by hand (its close button) keeps it hidden for the rest of the ride.
     */
    public void setSpreadLoveVisibility(int visibility) {
        spreadLoveLayout.setVisibility(visibility);
    }

    public boolean isSpreadLoveHidden() {
        return spreadLoveHidden;
    }

    public void setSharingOptions(@Nullable List<SharingOption> sharingOptions) {
        // Old option views are removed first; a null list leaves the row empty.
        sharingOptionsLayout.removeAllViews();
        if (sharingOptions == null) {
            return;
        }
        for (SharingOption option : sharingOptions) {
            TextView optionView = new TextView(getContext());
            optionView.setText(option.getType());
            // These padding values are pixels, not dp.
            optionView.setPadding(16, 16, 16, 16);
            // Each view captures its own option, so a tap shares that option's message.
            optionView.setOnClickListener(v -> share(option.getShareMessage()));
            sharingOptionsLayout.addView(optionView);
        }
    }

    private void share(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // A chooser with no title makes the system ask for the target app; FLAG_ACTIVITY_NEW_TASK
        // lets the start work from a context that is not an Activity.
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);
    }

    // endregion
}
