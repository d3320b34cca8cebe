/*
 * Ties the header, the sheet body and the boarding scan together on top of BaseLayoutView, which
 * inflates the layout and calls initViews() during construction. Most public methods only pass
 * values to child views. The sheet's state lives in bottomSheetState and is pushed to up to two
 * callbacks, while the header's visible panel is the other shared state: passenger, scan and
 * content methods each switch or check it. Scan codes arrive from the camera through
 * onCodeScanned() or from the manual field's submit button, go to their listeners, and results
 * come back through the showScanPopup methods.
 */
package via.rider.components.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import maacom.saptco.R;
import via.rider.components.BarcodeAnalyzer;
import via.rider.components.CustomButton;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.interfaces.BottomSheetCallback;
import via.rider.interfaces.controller.DismissCallback;

/**
 * The sheet shown while the rider waits for an accepted ride: the header (see
 * AcceptedProposalTopView), the vehicle and driver, the passenger count, the boarding scan and the
 * board / cancel buttons. Its expanded or collapsed state is kept here and reported to the
 * callback set by the controller.
 */
public class AcceptedProposalView extends BaseLayoutView {

    /**
     * The panel this header shows is the state that setPassengerCountView, setShowScanPopup,
     * resetPassengers and showContent read and change.
     */
    private AcceptedProposalTopView topView;
    private View sheetLayout;
    private TextView tvInterModalTitle;
    private TextView tvPlateNumber;
    private TextView tvVanIdentifier;
    private TextView tvViaCle;
    private ImageView ivVanImage;
    private View driverInfoLayout;
    private TextView tvDriverName;
    private ImageView ivDriverImage;
    private View passengersLayout;
    private TextView tvPassengersCount;
    private TextView tvPassengerCountState;
    private View btnBoardingPass;
    private CustomButton btnCallDriver;
    private CustomButton btnBoardRide;
    private CustomButton btnCancelRide;
    private FrameLayout customSheetContent;
    private TextView tvScanTitle;
    private TextView tvScanResult;
    private View btnScan;
    private View btnScanClose;
    private View btnScanTryAgain;
    private View btnEnterManualCode;
    private View btnScanContactSupport;
    private EditText etManualCode;
    private View btnSubmitManualCode;

    /**
     * The sheet state is tracked here rather than read from a BottomSheetBehavior. This
     * initializer and the two below run only after the base constructor has already called
     * initViews().
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * This is the state that resetViewState() returns to.
     */
    private int initialBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    @Nullable
    private BottomSheetCallback bottomSheetStateCallback;
    @Nullable
    private BottomSheetCallback customSheetCallback;
    @Nullable
    private BarcodeAnalyzer.BarcodeListener scanResultListener;
    @Nullable
    private BarcodeAnalyzer.BarcodeListener manualQrResultListener;
    @Nullable
    private View.OnClickListener interModalClickListener;
    @Nullable
    private InterModalData interModalData;
    private RideSupplier rideSupplier;
    /**
     * Gates only camera codes in onCodeScanned(); manual entry is not affected.
     */
    private boolean scanEnabled;
    /**
     * While false, setPassengerCountView() leaves the count and the header panel untouched.
     */
    private boolean canUpdatePassengersIcon = true;
    private boolean shouldToggleDriverInfo;
    private boolean noShow;

    public AcceptedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcceptedProposalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.accepted_proposal_layout;
    }

    @Override
    protected void initViews() {
        topView = findViewById(R.id.acceptedProposalTopView);
        sheetLayout = findViewById(R.id.llAcceptedProposalSheet);
        tvInterModalTitle = findViewById(R.id.tvAcceptedProposalInterModalTitle);
        tvPlateNumber = findViewById(R.id.tvPlateNumber);
        tvVanIdentifier = findViewById(R.id.tvVanIdentifier);
        tvViaCle = findViewById(R.id.tvViaCle);
        ivVanImage = findViewById(R.id.ivVanImage);
        driverInfoLayout = findViewById(R.id.llDriverInfo);
        tvDriverName = findViewById(R.id.tvDriverName);
        ivDriverImage = findViewById(R.id.ivDriverImage);
        passengersLayout = findViewById(R.id.llPassengers);
        tvPassengersCount = findViewById(R.id.tvPassengersCount);
        tvPassengerCountState = findViewById(R.id.tvPassengerCountState);
        btnBoardingPass = findViewById(R.id.btnBoardingPass);
        btnCallDriver = findViewById(R.id.btnCallDriver);
        btnBoardRide = findViewById(R.id.btnBoardRide);
        btnCancelRide = findViewById(R.id.btnCancelRide);
        customSheetContent = findViewById(R.id.flCustomSheetContent);
        tvScanTitle = findViewById(R.id.tvScanTitle);
        tvScanResult = findViewById(R.id.tvScanResult);
        btnScan = findViewById(R.id.btnScan);
        btnScanClose = findViewById(R.id.btnScanClose);
        btnScanTryAgain = findViewById(R.id.btnScanTryAgain);
        btnEnterManualCode = findViewById(R.id.btnEnterManualCode);
        btnScanContactSupport = findViewById(R.id.btnScanContactSupport);
        etManualCode = findViewById(R.id.etManualCode);
        btnSubmitManualCode = findViewById(R.id.btnSubmitManualCode);

        // The click goes through the field, so the listener can be set or replaced later; with no
        // listener the tap is ignored.
        tvInterModalTitle.setOnClickListener(v -> {
            if (interModalClickListener != null) {
                interModalClickListener.onClick(v);
            }
        });
        btnSubmitManualCode.setOnClickListener(v -> {
            // The code is trimmed first, so " 1234 " is sent as "1234", and a blank or
            // whitespace-only entry is never sent.
            String code = etManualCode.getText().toString().trim();
            if (manualQrResultListener != null && !TextUtils.isEmpty(code)) {
                manualQrResultListener.onBarcodeScanned(code);
            }
        });
        // A tap collapses an expanded sheet; from any other state, collapsed or not, it expands.
        sheetLayout.setOnClickListener(v -> setBottomSheetState(isSheetExpanded()
                ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED, true));
        // INVISIBLE keeps the button's space in the layout, unlike GONE. The button stays hidden
        // until a listener or setNoShowState shows it.
        btnCallDriver.setVisibility(INVISIBLE);
        hideScanResult();
    }

    // region sheet state

    public void setBottomSheetStateCallback(@Nullable BottomSheetCallback callback) {
        this.bottomSheetStateCallback = callback;
    }

    public void setInitialBottomSheetState(int state) {
        this.initialBottomSheetState = state;
    }

    /**
     * Collapsed hides the details under the header; expanded shows them. A change made by the
     * rider ({@code byUser}) and one made by code are both reported to the callbacks.
     */
    public void setBottomSheetState(int state, boolean byUser) {
        // The comparison is taken before the field is overwritten; afterwards it would always be
        // equal.
        boolean changed = bottomSheetState != state;
        bottomSheetState = state;
        // Only COLLAPSED hides the details; every other state, such as expanded, shows them.
        int detailsVisibility = state == BottomSheetBehavior.STATE_COLLAPSED ? GONE : VISIBLE;
        findViewById(R.id.llAcceptedProposalDetails).setVisibility(detailsVisibility);
        // Visibility is reapplied on every call, but the callbacks fire only on a real change: a
        // second call with the same state notifies no one. The controller's callback is called
        // before the custom layout's callback.
        if (changed) {
            if (bottomSheetStateCallback != null) {
                bottomSheetStateCallback.onStateChanged2(sheetLayout, state);
            }
            if (customSheetCallback != null) {
                customSheetCallback.onStateChanged2(sheetLayout, state);
            }
        }
    }

    public boolean isSheetExpanded() {
        return bottomSheetState == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Puts another layout in the sheet's custom area, whose callback also hears state changes.
     */
    public void setBottomSheetLayout(@LayoutRes int layoutResourceId, @NonNull BottomSheetCallback stateCallback) {
        // Clearing first makes repeated calls replace the custom content instead of stacking it;
        // the new callback also replaces the old one.
        customSheetContent.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResourceId, customSheetContent, true);
        customSheetContent.setVisibility(VISIBLE);
        this.customSheetCallback = stateCallback;
    }

    /**
     * Both heights are 0 until the view has been laid out.
     */
    public int getBottomViewHeight() {
        return sheetLayout.getHeight();
    }

    public int getTopViewHeight() {
        return topView.getHeight();
    }

    // endregion

    // region content

    public void showContent() {
        topView.setViewState(AcceptedProposalTopView.ViewState.CONTENT);
    }

    public void resetViewState() {
        // This is reported as a change made by code, and the callbacks fire only if the initial
        // state differs from the current one.
        setBottomSheetState(initialBottomSheetState, false);
        showContent();
    }

    public boolean hasViewState(AcceptedProposalTopView.ViewState viewState) {
        return topView.hasViewState(viewState);
    }

    public void setTitle(String title) {
        topView.setTitle(title);
    }

    public void setPickupAddress(String pickupAddress) {
        topView.setPickupAddress(pickupAddress);
    }

    public void showDriverStatusTitle(String title, String subTitle) {
        topView.showDriverStatusTitle(title, subTitle);
    }

    /**
     * This clears the header texts and the vehicle lines but not the driver name or images;
     * clearDriverDetails() handles those. The header's visible panel is also left as it is.
     */
    public void clearRideInfo() {
        topView.clear();
        tvPlateNumber.setText(null);
        tvVanIdentifier.setText(null);
        tvViaCle.setText(null);
        hideInterModal();
    }

    public void setRideSupplier(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public CustomButton getBoardRideButton() {
        return btnBoardRide;
    }

    public CustomButton getCancelRideButton() {
        return btnCancelRide;
    }

    public void setCancelButtonText(String text) {
        // Null or empty text keeps the button's previous label instead of blanking it.
        if (!TextUtils.isEmpty(text)) {
            btnCancelRide.setText(text);
        }
    }

    /**
     * An empty text hides the board button.
     */
    public void setBoardButtonTextOrHide(String text) {
        if (TextUtils.isEmpty(text)) {
            btnBoardRide.setVisibility(GONE);
        } else {
            btnBoardRide.setText(text);
            btnBoardRide.setVisibility(VISIBLE);
        }
    }

    public void setBoardingPassClickListener(View.OnClickListener listener) {
        btnBoardingPass.setOnClickListener(listener);
    }

    // endregion

    // region vehicle and driver

    public void setVanInfo(String plateNumberText, String plateNumber) {
        // The display text is preferred. For example, ("", "AB 123") shows "AB 123", and ("Plate
        // AB 123", "AB 123") shows "Plate AB 123".
        tvPlateNumber.setText(TextUtils.isEmpty(plateNumberText) ? plateNumber : plateNumberText);
    }

    public void setViaCleText(String text) {
        tvViaCle.setText(text);
    }

    public void setViaCleVisibility(int visibility) {
        tvViaCle.setVisibility(visibility);
    }

    public void setVanIdentifier(String identifier) {
        tvVanIdentifier.setText(identifier);
    }

    public void setVanIdentifierVisibility(int visibility) {
        tvVanIdentifier.setVisibility(visibility);
    }

    public void setVanIconContentDescription(String description) {
        ivVanImage.setContentDescription(description);
    }

    public void loadVanImage(String url, RequestListener<Drawable> listener) {
        // The view is shown before the load starts; the listener hears Glide's success or failure,
        // and on failure the view stays visible.
        ivVanImage.setVisibility(VISIBLE);
        Glide.with(ivVanImage).load(url).listener(listener).into(ivVanImage);
    }

    public void hideVanImage() {
        // Clearing cancels any pending load, so a slow image cannot appear after the view is
        // hidden.
        Glide.with(ivVanImage).clear(ivVanImage);
        ivVanImage.setVisibility(GONE);
    }

    /**
     * A null name hides the name line.
     */
    public void setDriverName(@Nullable String driverName) {
        tvDriverName.setText(driverName);
        // An empty string hides the line as well.
        tvDriverName.setVisibility(TextUtils.isEmpty(driverName) ? GONE : VISIBLE);
    }

    public void loadDriverImage(String url, RequestListener<Drawable> listener) {
        ivDriverImage.setVisibility(VISIBLE);
        Glide.with(ivDriverImage).load(url).listener(listener).into(ivDriverImage);
    }

    public void hideDriverImage() {
        Glide.with(ivDriverImage).clear(ivDriverImage);
        ivDriverImage.setVisibility(GONE);
    }

    public void clearDriverDetails() {
        // These three steps reset name, driver photo and vehicle photo, but not the plate or
        // identifier texts.
        setDriverName(null);
        hideDriverImage();
        hideVanImage();
    }

    public void setDriverInfoVisible(boolean visible) {
        driverInfoLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * While true, a tap on the vehicle line shows or hides the driver's details.
     */
    public void setShouldToggleDriverInfo(boolean shouldToggleDriverInfo) {
        this.shouldToggleDriverInfo = shouldToggleDriverInfo;
        View vanInfo = findViewById(R.id.llVanInfo);
        if (shouldToggleDriverInfo) {
            // Any state other than VISIBLE, whether GONE or INVISIBLE, counts as hidden, so the
            // first tap shows the details.
            vanInfo.setOnClickListener(v -> setDriverInfoVisible(driverInfoLayout.getVisibility() != VISIBLE));
        } else {
            vanInfo.setOnClickListener(null);
            // The earlier listener made the vehicle line clickable; resetting this stops it from
            // taking taps and showing press feedback.
            vanInfo.setClickable(false);
        }
    }

    public void setNoShowState(boolean isNoShow, boolean showCallDriver) {
        this.noShow = isNoShow;
        // This overrides whatever visibility setCallDriverClickListener set; the last of these
        // calls decides. A hidden button stays INVISIBLE so the layout keeps its space.
        setCallDriverBtnVisibility(showCallDriver ? VISIBLE : INVISIBLE);
    }

    public boolean isNoShow() {
        return noShow;
    }

    public void setCallDriverBtnVisibility(int visibility) {
        btnCallDriver.setVisibility(visibility);
    }

    public boolean isCallDriverShown() {
        // Only VISIBLE counts; INVISIBLE and GONE both report false.
        return btnCallDriver.getVisibility() == VISIBLE;
    }

    /**
     * A listener shows the call-driver button; null hides it.
     */
    public void setCallDriverClickListener(@Nullable View.OnClickListener listener) {
        btnCallDriver.setOnClickListener(listener);
        // setNoShowState and setCallDriverBtnVisibility change the same visibility later, so the
        // last call wins regardless of the listener.
        setCallDriverBtnVisibility(listener != null ? VISIBLE : INVISIBLE);
    }

    // endregion

    // region passengers

    public void setPassengerCounts(int passengerCount, int maxPassengers, boolean show) {
        // The string takes the count and the maximum in that order, e.g. (2, 4). The text is
        // updated even when show is false.
        tvPassengersCount.setText(getResources().getString(R.string.accepted_proposal_passengers_count,
                passengerCount, maxPassengers));
        passengersLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows the passengers panel with the new count, when the passengers icon may be updated.
     */
    public void setPassengerCountView(int count) {
        // While updates are blocked, the count text and the current header panel are left
        // unchanged.
        if (!canUpdatePassengersIcon) {
            return;
        }
        tvPassengerCountState.setText(String.valueOf(count));
        // This replaces whatever panel the header showed, including the scan or driver status
        // panel.
        topView.setViewState(AcceptedProposalTopView.ViewState.PASSENGERS);
    }

    public void resetPassengers() {
        tvPassengerCountState.setText(null);
        // The header returns to content only if the passengers panel is the one showing; any other
        // panel stays.
        if (topView.hasViewState(AcceptedProposalTopView.ViewState.PASSENGERS)) {
            showContent();
        }
    }

    public void setCanUpdatePassengersIcon(boolean canUpdate) {
        this.canUpdatePassengersIcon = canUpdate;
        // Disabling the layout changes only its enabled state, not its visibility; the flag itself
        // is what blocks setPassengerCountView().
        passengersLayout.setEnabled(canUpdate);
    }

    // endregion

    // region inter-modal

    public void setInterModalTitle(String title) {
        tvInterModalTitle.setText(title);
        // Setting a title always shows the line; hideInterModal() hides it but keeps the text.
        tvInterModalTitle.setVisibility(VISIBLE);
    }

    public void hideInterModal() {
        tvInterModalTitle.setVisibility(GONE);
    }

    public void setInterModalData(@Nullable InterModalData interModalData) {
        // The data is only stored for getInterModalData(); nothing on screen changes.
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

    // region boarding scan

    public void setScanEnabled(boolean enabled) {
        this.scanEnabled = enabled;
        // The same flag also makes onCodeScanned() drop camera codes while scanning is off.
        btnScan.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setScanViewTitle(String title) {
        tvScanTitle.setText(title);
    }

    public void setScanClickListener(View.OnClickListener listener) {
        btnScan.setOnClickListener(listener);
    }

    public void setScanCloseClickListener(View.OnClickListener listener) {
        btnScanClose.setOnClickListener(listener);
    }

    public void setScanTryAgainClickListener(View.OnClickListener listener) {
        btnScanTryAgain.setOnClickListener(listener);
    }

    public void setScanResultListener(BarcodeAnalyzer.BarcodeListener listener) {
        this.scanResultListener = listener;
    }

    /**
     * A code read by the camera; handed to the scan result listener.
     */
    public void onCodeScanned(String code) {
        // A code that arrives after setScanEnabled(false), or before a listener is set, is
        // dropped.
        if (scanEnabled && scanResultListener != null) {
            scanResultListener.onBarcodeScanned(code);
        }
    }

    public void setManualQrResultListener(BarcodeAnalyzer.BarcodeListener listener) {
        this.manualQrResultListener = listener;
    }

    public void setEnterQRCodeManuallyClickListener(View.OnClickListener listener) {
        btnEnterManualCode.setOnClickListener(listener);
    }

    public void setQRScanContactSupportClickListener(View.OnClickListener listener) {
        btnScanContactSupport.setOnClickListener(listener);
    }

    /**
     * Opens the manual entry of the boarding code; the field takes as many digits as the code has.
     */
    public void setManualCode(@Nullable Integer scanResultCode) {
        // The field is emptied first, so an earlier entry is never resubmitted.
        etManualCode.setText(null);
        // The hint is one zero per digit of the absolute value: 4821 gives "0000", -37 gives "00",
        // and 0 gives "0". A null code gives no hint. Integer.MIN_VALUE has no positive absolute
        // value, so its minus sign is counted and it gives 11 zeros.
        int length = scanResultCode == null ? 0 : String.valueOf(Math.abs(scanResultCode)).length();
        // A char array starts filled with '\0', so replacing that with '0' yields a string of
        // zeros of the wanted length.
        etManualCode.setHint(length > 0 ? new String(new char[length]).replace('\0', '0') : null);
        findViewById(R.id.llManualCode).setVisibility(VISIBLE);
        etManualCode.requestFocus();
    }

    public void setShowScanPopup(boolean visible) {
        if (visible) {
            // Showing the scan panel replaces any other panel. Hiding acts only when the scan
            // panel is current, so a hide while the passengers panel shows changes nothing.
            topView.setViewState(AcceptedProposalTopView.ViewState.SCAN);
        } else if (topView.hasViewState(AcceptedProposalTopView.ViewState.SCAN)) {
            // Closing the scan also closes manual entry and the result line, so the next opening
            // starts clean.
            findViewById(R.id.llManualCode).setVisibility(GONE);
            hideScanResult();
            showContent();
        }
    }

    public void showScanRetry(boolean show) {
        // Showing retry hides the result text; hiding retry leaves the result text as it was.
        btnScanTryAgain.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            hideScanResult();
        }
    }

    /**
     * Shows the result in the scan panel, then calls the callback.
     *
     * @param cleanMessageResult true to clear the message again once the callback ran
     */
    public void showScanPopupWithCallback(boolean qrCodeValid, @Nullable DismissCallback dismissCallback,
                                          boolean cleanMessageResult) {
        // The order is: the result is shown, then the callback runs at once, then, if asked, the
        // result text is cleared again within the same call.
        showScanResult(qrCodeValid);
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        if (cleanMessageResult) {
            // Clearing removes only the text; an invalid result leaves the try-again button
            // visible.
            hideScanResult();
        }
    }

    /**
     * Shows the result in a dialog over the activity; the callback runs when it is dismissed.
     */
    public void showScanPopupDirect(boolean qrCodeValid, @Nullable Activity activity,
                                    @Nullable DismissCallback dismissCallback, boolean cleanMessageResult) {
        // The in-sheet result is shown even when a dialog follows.
        showScanResult(qrCodeValid);
        // With no activity, or one that is finishing, no dialog is built; the in-sheet path runs
        // and the callback fires right away.
        if (activity == null || activity.isFinishing()) {
            showScanPopupWithCallback(qrCodeValid, dismissCallback, cleanMessageResult);
            return;
        }
        // The OK button has no listener of its own and just dismisses the dialog. The dismiss
        // listener runs however the dialog closes, so the callback and cleanup happen exactly once
        // per dialog.
        new AlertDialog.Builder(activity)
                .setMessage(qrCodeValid ? R.string.scan_result_valid : R.string.scan_result_invalid)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                    if (cleanMessageResult) {
                        hideScanResult();
                    }
                })
                .show();
    }

    private void showScanResult(boolean qrCodeValid) {
        tvScanResult.setText(qrCodeValid ? R.string.scan_result_valid : R.string.scan_result_invalid);
        tvScanResult.setVisibility(VISIBLE);
        // An invalid code shows the try-again button and a valid one hides it; hideScanResult()
        // never changes it.
        btnScanTryAgain.setVisibility(qrCodeValid ? GONE : VISIBLE);
    }

    private void hideScanResult() {
        // Only the result text is reset; the try-again button keeps the visibility last given to
        // it.
        tvScanResult.setText(null);
        tvScanResult.setVisibility(GONE);
    }

    // endregion
}
