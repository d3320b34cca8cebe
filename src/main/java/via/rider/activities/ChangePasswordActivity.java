/*
 * Change-password form with two inputs, a Next button and a progress overlay. Text watchers enable
 * Next only while both fields hold text. Focus changes show each floating label and clear its
 * hint. Next hides the keyboard and checks connectivity, then sends a change request built from
 * the stored credentials and both field values. Success saves the returned identity and shows the
 * server message. Failure shows a dialog chosen by error type. Next stays unclickable from the tap
 * until one of those dialogs is confirmed. When the screen was opened from the forgot-password
 * flow, finishing opens the login screen unless the success path has cleared that flag first.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import maacom.saptco.R;

import via.rider.analytics.EventTracker;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsLog;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ContactDataInvalid;
import via.rider.frontend.request.ChangePasswordRequest;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DialogUtils;
import via.rider.util.login.LoginManager;
import via.rider.util.AuthNavigationUtils;

/**
 * ChangePasswordActivity - change password activity
 */
public class ChangePasswordActivity extends BaseToolbarActivity implements View.OnFocusChangeListener {

    public static final String START_FROM_FORGOT_PASSWORD = "via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD";

    private static final ViaLogger LOG = ViaLogger.getLogger(ChangePasswordActivity.class);

    private CustomEditText currentPasswordInput;
    private CustomTextView currentPasswordLabel;
    private CustomEditText newPasswordInput;
    private CustomTextView newPasswordLabel;
    /**
     * Unmodifiable list of both inputs. Each text watcher walks all of them, so either field
     * changing re-evaluates the Next button.
     */
    private List<EditText> passwordInputs;

    private View nextButton;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPasswordInput = (CustomEditText) findViewById(R.id.etCurrentPassword);
        currentPasswordInput.setOnFocusChangeListener(this);
        currentPasswordLabel = (CustomTextView) findViewById(R.id.tvLabelCurrentPassword);

        newPasswordInput = (CustomEditText) findViewById(R.id.etNewPassword);
        newPasswordInput.setOnFocusChangeListener(this);
        newPasswordLabel = (CustomTextView) findViewById(R.id.tvLabelNewPassword);

        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(this::onNextClicked);
        progressView = findViewById(R.id.progress_layout);

        // Built before attachInputWatchers, which iterates this list. Swapping the two calls would
        // hit a null list.
        passwordInputs = Collections.unmodifiableList(
                Arrays.asList(currentPasswordInput, newPasswordInput));
        attachInputWatchers();
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.change_password;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * The button is made unclickable for the whole request. It becomes clickable again only
     * through the result dialogs (the no-connection one too), or the screen closes.
     */
    public void requestPasswordChange() {
        // Clickable and enabled are separate gates here. The watchers drive enabled from the field
        // contents, while this request path drives clickable.
        nextButton.setClickable(false);
        KeyboardUtils.hideKeyboard(this, currentPasswordInput);

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialogInterface, i) -> nextButton.setClickable(true));
            return;
        }

        progressView.setVisibility(View.VISIBLE);

        Optional<WhoAmI> whoAmIOptional = credentialsRepository.getCredentials();
        // Without stored credentials no request is sent. A logout event is tracked and the user is
        // logged out instead.
        if (whoAmIOptional.isPresent()) {
            LOG.debug("ChangePassword: request change password");

            new ChangePasswordRequest(whoAmIOptional.get(), getCityId2(),
                    currentPasswordInput.getText().toString(),
                    newPasswordInput.getText().toString(),
                    getClientInfo(),
                    this::onPasswordChanged,
                    this::onPasswordChangeFailed).send();
        } else {
            // No credentials
            EventTracker.getInstance(this).trackAnalyticsLog(new LogoutSuccessAnalyticsLog("/account/rider/password/change"));
            AuthNavigationUtils.logout(this);
        }
    }

    @Override
    public void finish() {
        // Opens the login screen before finishing when the intent flag is set. The success path
        // clears the flag first so it goes to HomeActivity instead.
        if (isStartedFromForgotPassword()) {
            LoginManager.openLoginScreen(this, progressView, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.ForgotPassword);
        }

        super.finish();
    }

    private void attachInputWatchers() {
        for(EditText passwordInput : passwordInputs) {
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Disables Next as soon as any input is empty. For example, current "abc" with
                    // new "" disables it, and typing one character into new enables it.
                    for (EditText input : passwordInputs) {
                        if (input.length() <= 0) {
                            nextButton.setEnabled(false);
                            return;
                        }
                    }
                    nextButton.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateLabelsAndHints();
    }

    private void updateLabelsAndHints() {
        // A label shows while its field has text or focus. INVISIBLE rather than GONE keeps its
        // space in the layout.
        currentPasswordLabel.setVisibility(
                currentPasswordInput.getText().length() > 0 || currentPasswordInput.hasFocus()
                        ? View.VISIBLE
                        : View.INVISIBLE);
        newPasswordLabel.setVisibility(
                newPasswordInput.getText().length() > 0 || newPasswordInput.hasFocus()
                        ? View.VISIBLE
                        : View.INVISIBLE);
        // The hint is blank while the field is focused and shows the string resource otherwise.
        currentPasswordInput.setHint(currentPasswordInput.hasFocus() ? "" : getString(R.string.current_password));
        newPasswordInput.setHint(newPasswordInput.hasFocus() ? "" : getString(R.string.new_password));
    }

    private void onNextClicked(View view) {
        requestPasswordChange();
    }

    private void onPasswordChanged(ChangePasswordResponse changePasswordResponse) {
        LOG.debug("ChangePassword: password changed");

        progressView.setVisibility(View.GONE);

        // The new identity's id and auth token are saved before the dialog, so the stored
        // credentials are already updated when the user confirms.
        WhoAmI whoami = changePasswordResponse.getNewIdentity();
        credentialsRepository.saveCredentials(whoami.getId(), whoami.getAuthToken());

        DialogUtils.showMessageDialog(this, changePasswordResponse.getMessage(), (dialogInterface, i ) -> onPasswordChangedDialogOk(dialogInterface, i));
    }

    private void onPasswordChangedDialogOk(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
        // The flag is cleared on the intent before finish() runs, so finish() does not also open
        // the login screen. HomeActivity starts with NEW_TASK and CLEAR_TASK, which replaces the
        // existing task.
        if (isStartedFromForgotPassword()) {
            getIntent().putExtra(START_FROM_FORGOT_PASSWORD, false);
            Intent intentHome = new Intent(this, HomeActivity.class);
            intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityWithDefaultAnimation(intentHome);
        }
        finish();
    }

    private void onPasswordChangeFailed(APIError cause) {
        LOG.debug("ChangePassword: password not changed");

        progressView.setVisibility(View.GONE);

        try {
            // Rethrows the error to branch on its runtime type. The AuthError and
            // ContactDataInvalid catches come before the general APIError one, which handles every
            // other API error.
            throw cause;
        } catch (AuthError errorObj) {
            DialogUtils.showMessageDialog(this, errorObj.getMessage(), (dialogInterface, i ) -> onAuthErrorDialogOk(dialogInterface, i));
        } catch (ContactDataInvalid errorObj) {
            DialogUtils.showMessageDialog(this, errorObj.getMessage(), (dialogInterface, i ) -> onContactDataInvalidDialogOk(dialogInterface, i));
        } catch (APIError errorObj) {
            showErrorDialog(errorObj, (dialogInterface, i) -> onApiErrorDialogOk(dialogInterface, i)) ;
        }
    }

    private void onAuthErrorDialogOk(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    private void onContactDataInvalidDialogOk(DialogInterface dialog, int which) {
        // Clearing both fields makes the watchers disable Next until both are filled again. Focus
        // returns to the current-password field.
        currentPasswordInput.setText("");
        newPasswordInput.setText("");
        currentPasswordInput.requestFocus();
        nextButton.setClickable(true);
    }

    private void onApiErrorDialogOk(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    private boolean isStartedFromForgotPassword() {
        return getIntent().getBooleanExtra(START_FROM_FORGOT_PASSWORD, false);
    }
}
