package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes the app's VIEW links and hands them to the home screen, which passes them on to the map
 * screen once the rider is signed in. The link's query parameters become the string extras the map
 * screen reads ({@code page}, {@code promo_code}, {@code purchase_subscription_id}, {@code ~campaign}).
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
        }
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }
}
