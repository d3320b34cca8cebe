package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import via.rider.frontend.entity.location.LatLng;
import via.rider.model.ProposalDeeplink;

/**
 * Takes the app's VIEW links and hands them to the home screen, which passes them on to the map
 * screen once the rider is signed in. The link's query parameters become the string extras the map
 * screen reads ({@code page}, {@code promo_code}, {@code purchase_subscription_id}, {@code ~campaign}).
 * A booking link (one naming a pickup or drop-off: {@code pickup_address}, {@code pickup_lat}/{@code pickup_lng},
 * the same for {@code dropoff_}, and {@code passengers}, {@code current_location}) becomes the
 * {@code proposal_deeplink_extra} that the map and sign-up read.
 */
public class DeeplinkingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent home = new Intent(this, HomeActivity.class);
        Uri link = getIntent().getData();
        if (link != null && link.isHierarchical()) {
            for (String name : link.getQueryParameterNames()) {
                home.putExtra(name, link.getQueryParameter(name));
            }
            if (link.getQuery() != null && (link.getQuery().contains("pickup_") || link.getQuery().contains("dropoff_"))) {
                String passengers = link.getQueryParameter("passengers");
                home.putExtra("proposal_deeplink_extra", new ProposalDeeplink(
                        link.getQueryParameter("pickup_address"), point(link, "pickup"),
                        link.getQueryParameter("dropoff_address"), point(link, "dropoff"),
                        passengers != null ? count(passengers) : null,
                        link.getBooleanQueryParameter("current_location", false)));
            }
        }
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    @Nullable
    private static LatLng point(Uri link, String prefix) {
        String lat = link.getQueryParameter(prefix + "_lat");
        String lng = link.getQueryParameter(prefix + "_lng");
        try {
            return lat != null && lng != null ? new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private static Integer count(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
