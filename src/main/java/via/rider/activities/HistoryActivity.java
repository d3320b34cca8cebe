/*
 * Asks the server for the ride history once, when the screen is created, and formats each ride
 * into a three-line text row. Errors show a dialog, and the list stays unfilled.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import maacom.saptco.R;

import via.rider.frontend.entity.history.HistoryRide;
import via.rider.frontend.request.GetRideHistoryRequest;
import via.rider.frontend.response.RideHistoryResponse;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The rider's past rides, from the side menu: the server's list, one row a ride with its date, where from and to,
 * how it ended and its price; a note when there are none.
 */
public class HistoryActivity extends ToolbarActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_history;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getTitleKey() {
        return RiderConfigurationRepository.HISTORY_TOOLBAR_TITLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only in onCreate, so the list is not refreshed on resume.
        new GetRideHistoryRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(), this::showRides,
                error -> showErrorDialog(error, null)).send();
    }

    private void showRides(RideHistoryResponse response) {
        List<String> rows = new ArrayList<>();
        // A null ride list is treated as empty, which shows the empty note.
        for (HistoryRide ride : response.getRides() == null ? new ArrayList<HistoryRide>() : response.getRides()) {
            // The pickup time is in seconds and Date takes milliseconds; for example, 90 becomes
            // 90000. The format follows the device locale.
            String date = ride.getPickupTs() == null ? "" : DateFormat.getDateTimeInstance().format(new Date(ride.getPickupTs() * 1000));
            // Locale.US fixes the decimal point and two decimals; for example, a cost of 12.5 in
            // SAR reads " · 12.50 SAR".
            String price = ride.getRideCost() == null ? "" : String.format(Locale.US, " · %.2f %s", ride.getRideCost(), ride.getCurrency());
            rows.add(date + "\n" + ride.getOrigin() + " → " + ride.getDestination() + "\n" + ride.getDisplayStatus() + price);
        }
        ((ListView) findViewById(R.id.lvHistory)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The note is visible only when the response had no rides.
        findViewById(R.id.tvHistoryEmpty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
