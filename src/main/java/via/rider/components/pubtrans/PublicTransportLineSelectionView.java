/*
 * A modal for picking a public transport departure, built on DateTimeSelectorView. setTimetable
 * takes a timetable response, picks the view state, fills the list through prepareItems and sets
 * the call-to-action text, which depends on whether the choice is for a pickup or a dropoff.
 * renderState turns each state into view visibility and button styling, reading the isPickup value
 * that setTimetable stored. setLineListeners connects row and button clicks to the caller. A line
 * chosen from a row reaches the caller only after the manual button's current text has been copied
 * onto it.
 */
package via.rider.components.pubtrans;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Date;

import maacom.saptco.R;

import via.rider.RiderConsts;
import via.rider.components.CustomButton;
import via.rider.components.pubtrans.recycler.PublicTransportLineSelectionRecyclerView;
import via.rider.components.pubtrans.recycler.PublicTransportTimetableAdapter;
import via.rider.databinding.PublicTransportModalBinding;
import via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel;
import via.rider.frontend.entity.ride.PublicTransportTimetableItem;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateTimeUtils;

public class PublicTransportLineSelectionView extends DateTimeSelectorView {

    private TextView instructionsView;
    private TextView stationView;
    private PublicTransportLineSelectionRecyclerView recyclerView;
    private View emptyStateView;
    private View errorStateView;
    private CustomButton manualSelectButton;
    /**
     * Null until setTimetable receives a non-null response, so getTimeZone can return null.
     */
    private String timeZone;
    private View multilineSelectorContainer;
    /**
     * Set by each setTimetable call. renderState reads it to choose the colour of the enabled
     * button.
     */
    private boolean isPickup;
    private TextView stationLabelView;
    private ImageView accessibilityMoreInfoImg;

    public PublicTransportLineSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Returns a colour resource id, not a colour value. renderState resolves it with
     * ContextCompat.
     */
    private int getPickupOrDropoffColor() {
        return isPickup ? R.color.primaryPickupColor : R.color.primaryDropoffColor;
    }

    private void initViews() {
        // The layout is data-bound and attached to this view, so the findViewById lookups below
        // search its inflated children.
        final PublicTransportModalBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.view_public_transport_modal, this, true);
        // The context must be a FragmentActivity, or this cast throws. The activity also serves as
        // the binding's lifecycle owner so that live data bound in the layout keeps updating.
        final StationAccessibilityViewModel accessibilityViewModel = new ViewModelProvider((FragmentActivity) getContext()).get(StationAccessibilityViewModel.class);
        binding.setViewModel(accessibilityViewModel);
        binding.setLifecycleOwner((FragmentActivity) getContext());

        bindClickListener();
        stationLabelView = findViewById(R.id.tvStationLabel);
        stationView = findViewById(R.id.tvStation);
        instructionsView = findViewById(R.id.tv_instructions);
        recyclerView = findViewById(R.id.rvPublicTransportLines);
        emptyStateView = findViewById(R.id.vEmptyState);
        errorStateView = findViewById(R.id.vErrorState);
        manualSelectButton = findViewById(R.id.tvBtnManualSelect);
        multilineSelectorContainer = findViewById(R.id.llMultilineSelectorViews);
        accessibilityMoreInfoImg = findViewById(R.id.accessibilityMoreInfoImg);
    }

    private void notifyLineSelected(PublicTransportTimetableAdapter.LineSelectListener listener, PublicTransportTimetableItem item) {
        // Copying the button label onto the item lets the listener show the same pickup or dropoff
        // wording that setTimetable chose.
        item.setCallToActionButtonText(manualSelectButton.getText().toString());
        listener.onLineSelected(item);
    }

    private void setStationLabel(String stationLabel) {
        boolean isStationLabelShown = !TextUtils.isEmpty(stationLabel);
        // INVISIBLE keeps the label's space in the layout when the label is empty or null, so the
        // rows around it do not shift.
        stationLabelView.setVisibility(isStationLabelShown ? View.VISIBLE : View.INVISIBLE);
        if (isStationLabelShown) {
            final String stationLabelText = String.format(getContext().getString(R.string.station_label), stationLabel);
            stationLabelView.setText(stationLabelText);
        }
    }

    @Override
    public void renderState(PublicTransportLineSelectionViewState newState) {
        // Each state shows at most one of the error, empty and list views, and these use INVISIBLE
        // so the area keeps its size. Only Loading removes the instructions and the multiline
        // selectors entirely.
        boolean shouldShowLoading = newState == PublicTransportLineSelectionViewState.Loading;

        errorStateView.setVisibility(newState == PublicTransportLineSelectionViewState.Error ?
                View.VISIBLE : View.INVISIBLE);

        emptyStateView.setVisibility(newState == PublicTransportLineSelectionViewState.Empty ?
                View.VISIBLE : View.INVISIBLE);

        recyclerView.setVisibility(newState == PublicTransportLineSelectionViewState.Success ?
                View.VISIBLE : View.INVISIBLE);

        instructionsView.setVisibility(newState == PublicTransportLineSelectionViewState.Loading ?
                View.GONE : View.VISIBLE);

        multilineSelectorContainer.setVisibility(newState == PublicTransportLineSelectionViewState.Loading ?
                View.GONE : View.VISIBLE);

        setLoadingAnimation(shouldShowLoading);
        // While loading, the manual button is disabled, dimmed, and greyed in both text and
        // background. In any other state it takes the pickup or dropoff colour.
        manualSelectButton.setEnabled(!shouldShowLoading);
        manualSelectButton.setAlpha(shouldShowLoading ? RiderConsts.LOW_ALPHA : RiderConsts.FULL_ALPHA);
        manualSelectButton.setTextColor(ContextCompat.getColor(manualSelectButton.getContext(), shouldShowLoading ? R.color.map_button_disabled : R.color.white));
        manualSelectButton.setBackgroundColor(ContextCompat.getColor(manualSelectButton.getContext(), shouldShowLoading ? R.color.map_button_disabled : getPickupOrDropoffColor()));
    }

    public ImageView getAccessibilityMoreInfoImg() {
        return accessibilityMoreInfoImg;
    }

    @Override
    public LottieAnimationView getLottieAnimationView() {
        return findViewById(R.id.lavPublicTransportLines);
    }

    @Override
    public MultilineSelectorView getTimeMultilineSelectorView() {
        return findViewById(R.id.msvTime);
    }

    @Nullable
    @Override
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimetable(@Nullable final PublicTransportTimetableResponse timeDetails,
                             long selectedTimestamp, boolean shouldHideButtons, boolean isPickup) {
        // Assigned before setState so the button colour chosen in renderState matches this call's
        // side.
        this.isPickup = isPickup;
        String calltoActionButtonText = getContext().getString(R.string.btn_select_time_manual);
        // A null response, or one that reports itself empty, gives the Empty state. A non-null
        // empty response still goes on to fill the instructions, labels and list below.
        if (timeDetails == null || timeDetails.isEmpty()) {
            setState(PublicTransportLineSelectionViewState.Empty);
        } else {
            setState(PublicTransportLineSelectionViewState.Success);
        }
        // With a null response the list is not refreshed and the previous timeZone is kept, and
        // the button falls back to the generic manual-select text.
        if (timeDetails != null) {
            instructionsView.setText(timeDetails.getSelectionInstructions());
            prepareItems(timeDetails, selectedTimestamp, shouldHideButtons);
            timeZone = timeDetails.getTimezone();

            setDepartureMessage(timeDetails.getDepartureMessage());
            setStationLabel(timeDetails.getStationDescription());
            // A blank action text from the server falls back to a local string. Pickup uses
            // set_pickup and dropoff uses btn_select_time_manual.
            if (isPickup) {
                calltoActionButtonText = timeDetails.getPickupActionText();
                if (TextUtils.isEmpty(calltoActionButtonText)) {
                    calltoActionButtonText = getContext().getString(R.string.set_pickup);
                }
            } else {
                calltoActionButtonText = timeDetails.getDropoffActionText();
                if (TextUtils.isEmpty(calltoActionButtonText)) {
                    calltoActionButtonText = getContext().getString(R.string.btn_select_time_manual);
                }
            }
        }

        // The recycler installs a LinearLayoutManager itself, so this cast holds. Each new
        // timetable scrolls back to the first row.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(0, 0);

        manualSelectButton.setText(calltoActionButtonText);

        setTimestampTitle(selectedTimestamp, true);
    }

    public void setLineListeners(PublicTransportTimetableAdapter.ItemClickListener itemClickListener, OnClickListener manualSelectButtonListener, PublicTransportTimetableAdapter.LineSelectListener lineSelectListener) {
        // The line-select callback is wrapped so that notifyLineSelected first copies the button
        // text onto the item.
        recyclerView.setListeners(itemClickListener, item -> notifyLineSelected(lineSelectListener, item));
        manualSelectButton.setOnClickListener(manualSelectButtonListener);
    }

    public void prepareItems(@Nullable PublicTransportTimetableResponse timeDetails,
                             long selectedTimestamp,
                             boolean shouldHideButtons) {

        // The selected day's weekday name is built with the timeZone field. setTimetable assigns
        // that field only after calling this method, so here it still holds the previous
        // timetable's zone.
        final Date selectedDate = new Date(selectedTimestamp);
        final String selectedDayOfWeek = DateTimeUtils.formatDayOfWeek(selectedDate, timeZone);
        // timeDetails is dereferenced without a null check, so callers must pass a non-null
        // response.
        ArrayList<PublicTransportTimetableItem> items = timeDetails.getItems();

        if (!ListUtils.isEmpty(items)) {

            for (PublicTransportTimetableItem item : items) {
                // Hiding buttons also clears the hide text. The row holder then shows the
                // unavailable text view with empty content instead of a select button.
                if (shouldHideButtons) {
                    item.setSelectButtonHideText("");
                    item.setShowSelectButton(false);
                }
                final long timestamp = item.getFromTimestampInMillis();
                // Items with no start time (zero or negative timestamp) never get a weekday tag.
                if (!TextUtils.isEmpty(selectedDayOfWeek) && timestamp > 0) {

                    final Date timetableItemDate = new Date(timestamp);
                    final String timetableItemDayOfWeek = DateTimeUtils.formatDayOfWeek(timetableItemDate, timeZone);
                    final boolean dateTimeSame = DateTimeUtils.isSameDay(selectedDate, timetableItemDate);
                    // A weekday tag is added only when the weekday name differs and the day is not
                    // the same. For example, with a Monday selected, a Tuesday departure gets
                    // "Tuesday", but a departure on the following Monday gets nothing, because its
                    // weekday name matches.
                    if (!selectedDayOfWeek.equals(timetableItemDayOfWeek) && !dateTimeSame) {
                        item.setDayOfWeek(timetableItemDayOfWeek);
                    }
                }
            }
        }
        // The adapter receives the whole response and filters it again by footer itself.
        recyclerView.setItems(timeDetails);
    }

    /**
     * Sets the station name text. The separate "station label" line is set by setStationLabel.
     */
    public void setTitle(String title) {
        stationView.setText(title);
    }
}
