/*
 * Decides at launch between two paths. With stored credentials it waits for one heartbeat and then
 * forwards the launching intent's extras to the resolved map screen, finishing itself. Otherwise
 * it shows its own layout with sign-up and login buttons.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import maacom.saptco.R;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.managers.ActivityClassResolver;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.CredentialsRepository;
import via.rider.util.login.LoginManager;

/**
 * The launcher. A signed-in rider goes on to the map screen once the server told the rider's current ride
 * (a heartbeat, which the map opens on), with whatever the launching intent carried (deeplink extras); a signed-out rider chooses between signing up and logging in.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Sign-up is started by class name, so it is referenced here only as this string.
     */
    static final String SIGN_UP_ACTIVITY = "via.rider.activities.SignUpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored credentials alone decide the path; they are not checked against the server before
        // the heartbeat.
        if (new CredentialsRepository(this).getCredentials().isPresent()) {
            // the rider's current ride first: the map opens on the last heartbeat (its EXTRA_INITIAL_HEARTBEAT)
            HeartBeatManager.getInstance().requestHeartBeat(this, new CredentialsRepository(this).getCredentials().get(), true,
                    null, null, null, false, null, response -> openMap(), error -> openMap());
            // Returns before setContentView, so a signed-in rider never sees the home layout, even
            // while the heartbeat is pending.
            return;
        }
        setContentView(R.layout.activity_home);
        findViewById(R.id.btnHomeSignUp).setOnClickListener(v -> openSignUp());
        findViewById(R.id.btnHomeLogIn).setOnClickListener(v -> openLogIn());
    }

    private void openMap() {
        // Both the heartbeat success and its error land here, so a failed heartbeat still opens
        // the map.
        Intent map = new Intent().setClassName(this, ActivityClassResolver.getInstance(this).getResolvedClassName());
        if (getIntent().getExtras() != null) {
            // Copies every launch extra, so deeplink data reaches the map unchanged.
            map.putExtras(getIntent().getExtras());
        }
        startActivity(map);
        // Finishing removes the launcher from the back stack.
        finish();
    }

    private void openSignUp() {
        Intent signUp = new Intent().setClassName(this, SIGN_UP_ACTIVITY);
        if (getIntent().getExtras() != null) {
            signUp.putExtras(getIntent().getExtras());
        }
        // The launcher stays open, so back from sign-up returns to this choice.
        startActivity(signUp);
    }

    private void openLogIn() {
        LoginManager.openLoginScreen(this, null, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Home);
    }
}
