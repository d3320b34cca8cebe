/*
 * Shows one profile's logo, name and email next to the payment cards handled by the base class.
 * The email row opens EditPersonaInfoActivity with request code 26; its result updates the shown
 * email and reloads the stored persona. Removing the profile goes through a confirmation dialog
 * and then DeletePersonaRequest. On success the new personas are stored and the screen finishes
 * with RESULT_OK. The remove control is a pair of views, a real button and a placeholder, swapped
 * as the keyboard opens and closes; each is shown only for a non-personal profile that
 * ProfileUtils allows to be removed.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mparticle.MParticle;

import java.util.HashMap;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.dialog.RemoveProfileDialog;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPersona;
import via.rider.frontend.request.DeletePersonaRequest;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardVisibilityMonitor;

public class EditProfileActivity extends BasePaymentMethodsActivity {
    private ImageView profileLogo;
    private CustomTextView profileName, emailText;
    private View removeButton, removeFakeButton;
    private CustomTextView paymentDescriptionText;
    private RemoveProfileDialog confirmDialog;

    /**
     * Stores the remaining personas, logs the success event, hides progress and finishes with
     * RESULT_OK.
     */
    private void onDeleteSuccess(DeletePersonaResponse deletePersonaResponse) {
        ProfileUtils.setPersonas(deletePersonaResponse.getPersonas());

        AnalyticsLogger.logCustomProperty("delete_profile_success", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("profile_type", "Business");
                }});

        progressLayout.setVisibility(View.GONE);

        setResult(Activity.RESULT_OK);

        finish();
    }

    /**
     * The error_message analytics value prefers the frontend error, then the message, then the
     * literal "null". Example: an empty frontend error with message "Timeout" logs "Timeout". The
     * rethrow then sorts the error: AuthError to AuthErrorHandler, InvalidPersona to an alert with
     * its message or the server error text, and anything else to the generic dialog.
     */
    private void onDeleteError(final APIError error) {
        progressLayout.setVisibility(View.GONE);

        AnalyticsLogger.logCustomProperty("delete_profile_failure", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("profile_type", "Business");
                    if (error != null) {
                        put("error_message",
                                TextUtils.isEmpty(error.getFrontendError()) ? (TextUtils.isEmpty(error.getMessage()) ? "null" : error.getMessage()) : error.getFrontendError());
                    }
                }});
        try {
            throw error;

        } catch (AuthError authError) {
            AuthErrorHandler.handle(this, authError);
        } catch (InvalidPersona invalidPersona) {
            DialogUtils.showAlert(this, null, TextUtils.isEmpty(error.getMessage()) ? getString(R.string.error_server) :
                    error.getMessage(), getString(R.string.got_it));
        } catch (APIError unhandledError) {
            showErrorDialog(error, null);
        }
    }

    /**
     * Confirm action of RemoveProfileDialog; it runs the delete.
     */
    private void retryDelete() {
        deleteProfile();
    }

    /**
     * Keeps the selected card id so openEditEmail can pass it on and the email update keeps that
     * card.
     */
    @Override
    public void onDefaultCardIdChanged(long selectedCardId) {
        this.defaultCardId = selectedCardId;
    }

    @Override
    public void refreshCardList() {
    }

    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlowType() {
        return profilesFlow;
    }

    private void showFakeRemoveButton() {
        findViewById(R.id.btnRemoveProfileFake).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRemoveProfile).setVisibility(View.INVISIBLE);
    }

    /**
     * After an email edit, the shown email is taken from the result. personaInfo is reloaded from
     * ProfileUtils so later edits and deletes use the stored data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 26 && resultCode == Activity.RESULT_OK
                && data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL")) {
            emailText.setText(data.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"));
            if (personaInfo != null) {
                personaInfo = ProfileUtils.getPersonaInfo(personaInfo.getPersonaId());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keyboard callback, acting only for non-personal profiles that can be removed. With the
     * keyboard open the real button shows and the placeholder is removed. When it closes, the swap
     * back runs after 100 ms, leaving the real button invisible so it still holds its space.
     */
    private boolean handleRemoveVisibility(boolean open, int heightDiff) {
        if (profilesFlow != null && profilesFlow.getPersonalType() != PersonaType.PERSONAL && ProfileUtils.canRemoveProfile()) {
            if (open) {
                findViewById(R.id.btnRemoveProfileFake).setVisibility(View.GONE);
                findViewById(R.id.btnRemoveProfile).setVisibility(View.VISIBLE);
            } else {
                ActivityUtil.scheduleOnMainThread(this::showFakeRemoveButton, 100L);
            }
        }
        return false;
    }

    private void openEditEmail(View view) {
        Intent intent = new Intent(EditProfileActivity.this, EditPersonaInfoActivity.class);
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", personaInfo);
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", defaultCardId);
        // Request code 26 is the one onActivityResult checks for the returned email.
        startActivityForResultWithAnimation(intent, 26);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileLogo = (ImageView) findViewById(R.id.ivProfileLogo);

        profileName = (CustomTextView) findViewById(R.id.tvProfileName);

        emailText = (CustomTextView) findViewById(R.id.tvEmail);

        paymentDescriptionText = (CustomTextView) findViewById(R.id.tvPaymentMethodsDescription);
        paymentDescriptionText.setText(getString(R.string.edit_cards_select_card));

        removeButton = findViewById(R.id.btnRemoveProfile);
        removeFakeButton = findViewById(R.id.btnRemoveProfileFake);

        cardsRecyclerView.setNestedScrollingEnabled(false);

        // Logo and name come from the persona type; the name text is then restyled through
        // ProfileUtils.
        if (profilesFlow != null) {
            profileLogo.setImageResource(profilesFlow.getPersonalType().getPrimaryStatesIconId());

            profileName.setText(profilesFlow.getPersonalType().getTextId());
            profileName.setText(ProfileUtils.styleProfileName(profileName.getText().toString()));
            // Same condition as handleRemoveVisibility. The placeholder starts visible, and the
            // real button takes its space only while the keyboard is open.
            if (profilesFlow.getPersonalType() != PersonaType.PERSONAL && ProfileUtils.canRemoveProfile()) {
                removeFakeButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.INVISIBLE);
            } else {
                removeFakeButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
            }
        }

        if (personaInfo != null) {
            emailText.setText(personaInfo.getEmail());
        }

        // The dialog is not cancelable, so it closes only through its own actions.
        confirmDialog = new RemoveProfileDialog(this, this::retryDelete);
        confirmDialog.setCancelable(false);

        // Keeps the remove buttons in step with the keyboard for this activity.
        KeyboardVisibilityMonitor.register(this, this::handleRemoveVisibility);

        findViewById(R.id.llEmail).setOnClickListener(this::openEditEmail);
    }

    /**
     * Does nothing when there is no persona. Progress stays visible until onDeleteSuccess or
     * onDeleteError hides it.
     */
    public void deleteProfile() {
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);
            new DeletePersonaRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(), personaInfo.getPersonaId(), this::onDeleteSuccess, this::onDeleteError).send();
        }
    }

    /**
     * The click event is logged on every call. The dialog opens only if the activity is not
     * finishing and the dialog is not already showing, which prevents stacked dialogs.
     */
    public void removeProfile(View view) {
        AnalyticsLogger.logCustomProperty("delete_profile_click", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("profile_type", "Business");
                }});
        if (!isFinishing() && confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.profile_edit_layout;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public boolean isCommuterBenefitShown() {
        return true;
    }
}
