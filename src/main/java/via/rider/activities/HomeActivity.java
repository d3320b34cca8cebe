package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import maacom.saptco.R;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.managers.ActivityClassResolver;
import via.rider.repository.CredentialsRepository;
import via.rider.util.login.LoginManager;

/**
 * The launcher. A signed-in rider goes straight on to the map screen, with whatever the launching
 * intent carried (deeplink extras); a signed-out rider chooses between signing up and logging in.
 */
public class HomeActivity extends AppCompatActivity {

    static final String SIGN_UP_ACTIVITY = "via.rider.activities.SignUpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new CredentialsRepository(this).getCredentials().isPresent()) {
            Intent map = new Intent().setClassName(this, ActivityClassResolver.getInstance(this).getResolvedClassName());
            if (getIntent().getExtras() != null) {
                map.putExtras(getIntent().getExtras());
            }
            startActivity(map);
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        findViewById(R.id.btnHomeSignUp).setOnClickListener(v -> openSignUp());
        findViewById(R.id.btnHomeLogIn).setOnClickListener(v -> openLogIn());
    }

    private void openSignUp() {
        Intent signUp = new Intent().setClassName(this, SIGN_UP_ACTIVITY);
        if (getIntent().getExtras() != null) {
            signUp.putExtras(getIntent().getExtras());
        }
        startActivity(signUp);
    }

    private void openLogIn() {
        LoginManager.openLoginScreen(this, null, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Home);
    }
}
