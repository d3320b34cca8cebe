/*
 * Supplies shared sign-up screen behaviour. onCreate picks the soft keyboard mode,
 * setWebLoginVisible wires a web login button from the integration and code that LoginManager
 * holds, and showHintPicker opens the Google account hint picker, whose result comes back through
 * onActivityResult to the onCredentialReceived hook. Helper methods read field text, move focus
 * and schedule the keyboard for subclasses.
 */
package via.rider.activities;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;

import java.util.Map;

import maacom.saptco.R;

import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.AutofillUtils;
import via.rider.util.login.LoginManager;

public abstract class BaseSignUpActivity extends BaseToolbarActivity {

    /**
     * Tags the hint picker launch so onActivityResult can recognise its result.
     */
    private static final int CREDENTIALS_REQUEST_CODE = 768;

    private final static ViaLogger logger = ViaLogger.getLogger(BaseSignUpActivity.class);
    protected LinearLayout webLoginButton;
    protected LinearLayout webLoginContainer;

    /**
     * Reads the configuration flag; isAutofillAllowed reads it through resolveOrElse with
     * Boolean.FALSE as the fallback.
     */
    private Boolean isCredentialsAutofillEnabled() {
        return getRiderConfigurationRepository().getAppConfigurationMap().shouldEnableCredentialsAutofill();
    }

    private void startWebLogin(Integration integration, String code, View view) {
        LoginManager.startWebLogin(this, findViewById(R.id.login_progress),
                integration, code, createWebLoginParams());
    }

    private void showKeyboard(EditText editText) {
        KeyboardUtils.forceShowKeyboard(editText, this);
    }

    /**
     * True only when the configuration flag resolves to true and autofill is available on the
     * device.
     */
    protected boolean isAutofillAllowed() {
        return ObjectUtils.resolveOrElse(() ->
                isCredentialsAutofillEnabled(), Boolean.FALSE)
                && AutofillUtils.isAutofillAvailable(this);
    }

    /**
     * Empty by default; subclasses override it to add parameters to the web login.
     */
    protected Map<String, String> createWebLoginParams() {
        return new ArrayMap<>();
    }

    @NonNull
    protected String getTextValue(@NonNull EditText editText) {
        // Falls back to an empty string when the text cannot be resolved, so callers get a
        // non-null value.
        return ObjectUtils.resolveOrElse(() -> editText.getText().toString(), "");
    }

    /**
     * The container is looked up on every call. When asked to show, it becomes visible and the
     * button is wired only if LoginManager holds an integration; with none, visibility stays as it
     * was.
     */
    protected void setWebLoginVisible(boolean isVisible) {
        webLoginContainer = findViewById(R.id.llWebLoginContainer);

        if (isVisible) {
            LoginManager.WebLoginInfo webLoginInfo = LoginManager.getWebLoginInfo();
            Integration integration = webLoginInfo.getIntegration();
            String code = webLoginInfo.getCode();

            if (integration != null) {
                webLoginContainer.setVisibility(View.VISIBLE);
                webLoginButton = findViewById(R.id.llWebLoginBtn);

                webLoginButton.setOnClickListener(view ->
                        startWebLogin(integration, code, view)
                );
            }
        } else {
            webLoginContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the picked credential, or null for any result other than RESULT_OK.
     */
    protected void onCredentialReceived(@Nullable Credential credential) {
        logger.debug("Signup Hint: user credentials received");
    }

    protected void showHintPicker() {
        // Limited to Google accounts, with an ID token requested and phone and email identifiers
        // turned off.
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setPrompt(3)
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(false)
                .setEmailAddressIdentifierSupported(false)
                .setIdTokenRequested(true)
                .setAccountTypes(IdentityProviders.GOOGLE)
                .build();

        CredentialsOptions credentialsOptions = new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build();

        CredentialsClient credentialsClient = Credentials.getClient(this, credentialsOptions);
        PendingIntent intent = credentialsClient.getHintPickerIntent(hintRequest);

        try {
            // The result returns to onActivityResult under CREDENTIALS_REQUEST_CODE; launch
            // failures are only logged, so onCredentialReceived is not called for them.
            startIntentSenderForResult(
                    intent.getIntentSender(),
                    CREDENTIALS_REQUEST_CODE,
                    null, 0, 0, 0
            );
        } catch (IntentSender.SendIntentException e) {
            logger.error("Signup Hint.SendIntentException: could not start hint picker Intent", e);
        } catch (ActivityNotFoundException e) {
            logger.error("Signup Hint.Activity Not Found: could not start hint picker Intent", e);
        }
    }

    /**
     * Focus is taken at once, while showing the keyboard is posted to the main thread after
     * delayTimeMillis.
     */
    protected void focusAndShowKeyboard(@NonNull EditText editText, long delayTimeMillis) {
        editText.requestFocus();
        ActivityUtil.scheduleOnMainThread(() -> showKeyboard(editText), delayTimeMillis);
    }

    /**
     * A null or empty array does nothing; otherwise each field gets isActive.
     */
    protected void setSoftInputOnFocus(boolean isActive, EditText... editTexts) {
        if (editTexts != null && editTexts.length > 0) {
            for (EditText editText : editTexts) {
                editText.setShowSoftInputOnFocus(isActive);
            }
        }
    }

    protected void makeFocusable(@NonNull View rootView) {
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        // setFocusedByDefault exists only from Android P (API 28), so older devices just get focus
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootView.setFocusedByDefault(true);
        }
        rootView.requestFocus();
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the hint picker result is handled here; every result, this one included, still
        // reaches the superclass afterwards.
        if (requestCode == CREDENTIALS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra
                        (Credential.EXTRA_KEY);
                onCredentialReceived(credential);
            } else {
                onCredentialReceived(null);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adjust-resize is OR-ed with a keyboard state: always hidden when autofill is available,
        // visible otherwise.
        int uiOptions = SOFT_INPUT_ADJUST_RESIZE;

        if (AutofillUtils.isAutofillAvailable(this)) {
            uiOptions |= SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        } else {
            uiOptions |= SOFT_INPUT_STATE_VISIBLE;
        }

        getWindow().setSoftInputMode(uiOptions);
    }
}
