/*
 * Keeps the country code in the code text view's tag and a shared watcher that enables the login
 * button. A tap sends one LoginRequest. On success the returned identity's credentials are saved,
 * the login is logged for analytics, and the map opens over a cleared task. On failure the form is
 * restored as the fields allow. A country picked on CountrySearchActivity comes back through
 * onActivityResult.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import maacom.saptco.R;

import via.rider.analytics.EventTracker;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.managers.ActivityClassResolver;
import via.rider.model.MParticleLoginType;
import via.rider.util.CountryUtils;
import via.rider.util.LoginAnalytics;
import via.rider.util.login.LoginManager;

/**
 * The login screen: the rider's phone (with the country code picker of sign-up) or email, and
 * password. The identity the server answers is stored as sign-up stores it and the map opens; a
 * refusal shows the server's error and keeps the form.
 */
public class LoginActivity extends BaseSignUpActivity {

    /**
     * Tells the country picker's result apart in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_COUNTRY = 2;

    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView countryPhoneCodeText;
    private View loginButton;
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneEdit = findViewById(R.id.cell_phone);
        emailEdit = findViewById(R.id.etEmail);
        passwordEdit = findViewById(R.id.etPassword);
        countryPhoneCodeText = findViewById(R.id.country_phone_code);
        loginButton = findViewById(R.id.btnLogIn);
        progressLayout = findViewById(R.id.progress_layout);

        // Starts from the default country, so the code and flag are filled before any pick.
        setCountryCode(CountryUtils.getDefaultCountry(this));
        // Passes the current country, read from the tag, as the picker's starting choice.
        findViewById(R.id.llCountryCode).setOnClickListener(v -> startActivityForResultWithAnimation(
                new Intent(this, CountrySearchActivity.class).putExtra("original.country.extra", (Country) countryPhoneCodeText.getTag()),
                REQUEST_CODE_SELECT_COUNTRY));
        // As on the sign-up form, the button stays disabled while the form lacks a field: a phone
        // (more than 5 digits) or an email, and the password.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        };
        // A single watcher serves all three fields, since any change can alter the button state.
        for (EditText editText : new EditText[]{phoneEdit, emailEdit, passwordEdit}) {
            editText.addTextChangedListener(watcher);
        }
        // Set once up front, because the watcher fires only on edits.
        updateLoginButton();
        loginButton.setOnClickListener(v -> logIn());
        setWebLoginVisible(true);

        // Falls back to Unavailable when the caller sent no entry point.
        LoginScreenEntryPoint entryPoint = (LoginScreenEntryPoint) getIntent().getSerializableExtra(LoginManager.EXTRA_ENTRY_POINT);
        EventTracker.getInstance(this).trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(
                entryPoint != null ? entryPoint : LoginScreenEntryPoint.Unavailable));
    }

    private void updateLoginButton() {
        // Counts characters of the trimmed phone text, so "12345" keeps the button off and
        // "123456" turns it on. The password is not trimmed, so spaces alone satisfy it.
        loginButton.setEnabled((getTextValue(phoneEdit).trim().length() > 5 || !getTextValue(emailEdit).trim().isEmpty())
                && !getTextValue(passwordEdit).isEmpty());
    }

    private void setCountryCode(Country country) {
        countryPhoneCodeText.setText(country.getPhoneCode());
        // The Country object rides in the tag, where the picker launch reads it back.
        countryPhoneCodeText.setTag(country);
        ((ImageView) findViewById(R.id.ivCountryCode)).setImageResource(country.getFlagResId());
    }

    private void logIn() {
        // Disabled at once to stop a second tap while the request is in flight.
        loginButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        String phone = getTextValue(phoneEdit).trim();
        String email = getTextValue(emailEdit).trim();
        // The country code text is prefixed to the typed number before formatting. An empty field
        // is sent as null, and both phone and email go if both are filled.
        new LoginRequest(phone.isEmpty() ? null : CountryUtils.formatPhoneNumber(countryPhoneCodeText.getText() + phone),
                email.isEmpty() ? null : email, getTextValue(passwordEdit), getClientInfo(), getCityId2(),
                response -> onLoggedIn(response, email), this::onLoginError).send();
    }

    private void onLoggedIn(LoginResponse response, String email) {
        WhoAmI whoAmI = response.getWhoAmI();
        // Credentials are stored before the map opens, so the map starts signed in.
        credentialsRepository.saveCredentials(whoAmI.getId(), whoAmI.getAuthToken());
        // The email, or null when only a phone was used, and the rider id as text are logged.
        LoginAnalytics.logLogin(this, MParticleLoginType.LOGIN, email.isEmpty() ? null : email,
                String.valueOf(whoAmI.getId()), "login_screen");
        // As after sign-up, the map replaces the whole stack.
        Intent map = new Intent(this, ActivityClassResolver.getInstance(this).getMapActivityClass());
        map.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityWithAnimation(map, true);
    }

    private void onLoginError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        // Recomputes the button from the form rather than simply enabling it.
        updateLoginButton();
        showErrorDialog(error, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Ignores cancels, other request codes and answers without a country.
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY && resultCode == RESULT_OK && data != null
                && data.getSerializableExtra("result.selected.country.extra") != null) {
            setCountryCode((Country) data.getSerializableExtra("result.selected.country.extra"));
        }
        // Super is still called for every result, including other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }
}
