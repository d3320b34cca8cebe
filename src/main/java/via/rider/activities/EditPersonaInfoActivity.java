/*
 * Lets the rider change the email of one profile (persona). onCreate reads the persona and an
 * optional selected card id from the launch intent and fills the email field. A text watcher
 * enables the action button only for a changed, non-blank email. A click checks connectivity and
 * sends UpdatePersonaRequest. On success the returned personas are stored, and the new email is
 * handed back as the activity result before finishing.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;

public class EditPersonaInfoActivity extends BaseToolbarActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(EditPersonaInfoActivity.class);
    private CustomEditText emailField;
    private CustomTextView titleView;
    private View progressLayout;

    /**
     * -1 means no card id was passed in; submitUpdate then substitutes the profile's default card.
     */
    private long selectedCardId = -1;
    protected CustomButton actionButton;

    private PersonaInfo personaInfo;
    /**
     * Email at launch, compared against the field to decide whether the button is enabled.
     */
    private String originalEmail;
    private SimpleTextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            final boolean buttonEnabled = ((emailField.getText().toString().trim().length() > 0) &&
                    (!emailField.getText().toString().equals(originalEmail)));

            actionButton.setEnabled(buttonEnabled);
        }
    };

    /**
     * Signature fits a dialog button callback; it re-enables the action button once the
     * no-connection dialog is acted on.
     */
    private void enableActionButton(final DialogInterface dialogInterface, final int button) {
        actionButton.setEnabled(true);
    }

    /**
     * Without a connection only the dialog is shown and nothing is sent.
     */
    private void onActionClicked(View view) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, this::enableActionButton);
        } else {
            submitUpdate();
        }
    }

    /**
     * Stores the updated personas and returns the email currently in the field as RESULT_OK data.
     */
    private void onUpdateSuccess(UpdatePersonaResponse updatePersonaResponse) {
        ProfileUtils.setPersonas(updatePersonaResponse.getPersonas());

        progressLayout.setVisibility(View.GONE);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL", emailField.getText().toString());

        setResult(Activity.RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Rethrows to sort the error: AuthError goes to AuthErrorHandler, and other API errors get the
     * generic dialog.
     */
    private void onUpdateError(APIError error) {
        progressLayout.setVisibility(View.GONE);

        try {
            throw error;

        } catch (AuthError authError) {
            AuthErrorHandler.handle(this, authError);

        } catch (APIError unhandledError) {
            showErrorDialog(error, null);
        }
    }

    /**
     * Does nothing when no persona came with the intent. Id, type, autorenew and autorefill are
     * copied unchanged, so only the email and card id can differ.
     */
    public void submitUpdate() {
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);

            long tmpSelectedCardId = selectedCardId;
            if (tmpSelectedCardId == -1) {
                tmpSelectedCardId = ProfileUtils.getDefaultCardId(personaInfo.getPersonaId());
            }
            PersonaInfo newPersonaInfo = new PersonaInfo(personaInfo.getPersonaId(), emailField.getText().toString(),
                    tmpSelectedCardId, personaInfo.getPersonaType(), personaInfo.isAutorenew(), personaInfo.isAutorefill());
            new UpdatePersonaRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(), newPersonaInfo, null, this::onUpdateSuccess, this::onUpdateError).send();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO")) {
            personaInfo = (PersonaInfo) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO");
        }

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID")) {
            // Falls back to -1 as well, keeping the "no card passed" meaning.
            selectedCardId = getIntent().getLongExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", -1);
        }

        emailField = (CustomEditText) findViewById(R.id.etEmail);
        emailField.addTextChangedListener(emailWatcher);

        progressLayout = findViewById(R.id.progress_layout);

        actionButton = findViewById(R.id.btnAction);

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.profile_edit_email));

        if (actionButton != null) {
            actionButton.setOnClickListener(this::onActionClicked);
        }

        // Setting the original text makes the field equal to originalEmail, and the button is also
        // disabled explicitly. The cursor is then moved to the end of the text.
        if (personaInfo != null) {
            originalEmail = personaInfo.getEmail();
            emailField.setText(originalEmail);
            actionButton.setEnabled(false);
            findViewById(R.id.email).setVisibility(View.VISIBLE);
            emailField.setSelection(emailField.getText().length());
        }
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_edit_account;
    }
}
