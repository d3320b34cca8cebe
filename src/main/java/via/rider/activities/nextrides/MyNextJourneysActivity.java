/*
 * Lists the rider's upcoming prescheduled rides and lets each one be cancelled. onCreate shows the
 * date from the intent as the subtitle, gives NextRidesViewModel the calling screen for tracking,
 * wires the pickup-time button to return a flag, and calls loadRides. loadRides asks the server
 * and hands the answer to showRides, which rebuilds the rows. Each row's cancel button sends a
 * cancel request that calls loadRides again on success.
 */
package via.rider.activities.nextrides;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import maacom.saptco.R;
import retrofit2.Call;
import via.rider.activities.ToolbarActivity;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.body.BaseRequestBody;
import via.rider.frontend.request.body.CancelPrescheduledRecurringSeriesRideRequestBody;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;

/**
 * The rider's upcoming (prescheduled) journeys. Started from the map or the preschedule proposal with the date the
 * rider picked, whether a proposal is open and the screen it came from; "Set a pickup time" goes back to the map.
 */
public class MyNextJourneysActivity extends ToolbarActivity {

    public static final String EXTRA_IS_DURING_PROPOSAL = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";
    public static final String EXTRA_SET_DATE = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
    public static final String EXTRA_ORIGIN = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";
    /** The result's flag that the rider goes back to the map to set a pickup time (the map closes its menu). */
    public static final String EXTRA_SET_PICKUP_TIME = "via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA";

    private NextRidesViewModel viewModel;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_next_journeys;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvScreenTitle)).setText(R.string.my_next_journeys);
        // The map passes the date as milliseconds, the preschedule proposal as a Date.
        Object extra = getIntent().getSerializableExtra(EXTRA_SET_DATE);
        // An absent extra stays null, which leaves the subtitle empty; any value that is not a
        // Long is cast to Date.
        Date setDate = extra instanceof Long ? new Date((Long) extra) : (Date) extra;
        ((TextView) findViewById(R.id.tvScreenSubTitle)).setText(setDate == null
                ? ""
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(setDate));
        viewModel = new ViewModelProvider(this).get(NextRidesViewModel.class);
        viewModel.setSource(getIntent().getStringExtra(EXTRA_ORIGIN));
        // The button ends the screen with RESULT_OK and the flag, and the caller acts on it.
        findViewById(R.id.btnSetPickupTime).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SET_PICKUP_TIME, true));
            finish();
        });
        loadRides();
    }

    /** Asks the server for the rider's upcoming rides and lists them. */
    private void loadRides() {
        // An anonymous RiderBaseRequest supplies the Retrofit call. The body carries credentials,
        // city and client info, success goes to showRides, and no error callback is given.
        new RiderBaseRequest<PrescheduledRecurringRideResponse, BaseRequestBody>(new BaseRequestBody(getCredentialsOrExit(), getCityId2(), getClientInfo()), this::showRides, null) {
            @Override
            protected Call<PrescheduledRecurringRideResponse> getCall() {
                return getViaApi().getPrescheduledRides(getRequestBody());
            }
        }.send();
    }

    /** One row a ride: its pickup time (or its status) and a button that cancels it (with the rest of its series). */
    private void showRides(PrescheduledRecurringRideResponse response) {
        // The rides are copied into a fresh list, and a null list from the server becomes an empty
        // one.
        ArrayList<PrescheduledRecurringSeriesRide> rides = response.getPrescheduledRecurringSeriesRides() == null ? new ArrayList<>() : new ArrayList<>(response.getPrescheduledRecurringSeriesRides());
        // The impression is tracked on every load, including the reloads after a cancel.
        viewModel.trackScreenImpression(rides);
        LinearLayout list = findViewById(R.id.llNextRides);
        // Clearing first makes a reload replace the rows instead of adding to them.
        list.removeAllViews();
        // An empty list replaces the date subtitle with the no-journeys message, and later loads
        // that have rides don't restore the date.
        if (rides.isEmpty()) {
            ((TextView) findViewById(R.id.tvScreenSubTitle)).setText(R.string.no_upcoming_journeys);
        }
        for (PrescheduledRecurringSeriesRide ride : rides) {
            // The opening time is in seconds, hence the multiplication below: 1000 becomes
            // 1,000,000 ms before it is formatted in the default date-time style. Without a time
            // the row shows the display status, and without details the row stays blank.
            Long ts = ride.getPrescheduledRecurringSeriesRideDetails() == null ? null : ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
            TextView row = new TextView(this);
            if (ride.getPrescheduledRecurringSeriesRideDetails() != null) {
                row.setText(ts == null ? ride.getPrescheduledRecurringSeriesRideDetails().getDisplayStatus() : DateFormat.getDateTimeInstance().format(new Date(ts * 1000)));
            }
            Button cancel = new Button(this);
            cancel.setText(R.string.cancel_ride);
            // The click handler captures this ride and its time, so each button cancels its own
            // row's series.
            cancel.setOnClickListener(v -> {
                viewModel.trackCancelClick(null, ts);
                // The cancel is sent with the ride's id and cancels the rest of its series too.
                // Success reloads the whole list from the server, and no error callback is given.
                new CancelPrescheduledRecurringSeriesRideRequest(new CancelPrescheduledRecurringSeriesRideRequestBody(getCredentialsOrExit(), getCityId2(), getClientInfo(), ride.getId()),
                        r -> loadRides(), null).send();
            });
            list.addView(row);
            list.addView(cancel);
        }
    }
}
