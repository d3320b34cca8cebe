/*
 * A screen where a rider edits one part of their profile: the name, the phone number or the email,
 * chosen by an intent extra and pre-filled from a RiderProfile extra. A shared text watcher
 * enables the save button only when the visible field differs from that profile and the required
 * fields are non-empty. Saving the name or email sends an UpdateProfileRequest directly. Saving a
 * phone first validates it with the server, then either updates the profile or requests an SMS
 * code and opens the verification screen, whose OK result is passed back to the caller. The chosen
 * Country is kept as the tag of countryPhoneCodeText and read back whenever a number is formatted
 * or built.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.Serializable;
import java.util.Arrays;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.PhoneVerificationAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.RiderProfileBuilder;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.PhoneValidationRequest;
import via.rider.frontend.request.SendVerificationRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.DialogCallbacks;
import via.rider.managers.KioskModeManager;
import via.rider.model.PhoneVerificationFlow;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.AuthNavigationUtils;
import via.rider.util.ClientInfoProvider;
import via.rider.util.CountryUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LayoutDirectionUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.PhoneMaskUtils;
import via.rider.util.PhoneNumberInternationalWatcher;
import via.rider.util.PhoneNumberTextWatcher;
import via.rider.util.ProfileUtils;

/**
 * The edit flow ends either through ProfileUpdateListener, which finishes with RESULT_OK and
 * optional message and announcement extras, or by forwarding the verification screen's OK result.
 */
public class EditAccountInfoActivity extends ToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(EditAccountInfoActivity.class);

    private View firstNameRow;
    private View lastNameRow;
    private View phoneNumberRow;
    private View emailRow;

    private CustomTextView phoneHeaderText;

    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneNumberLabel;
    private CustomTextView emailLabel;
    private CustomEditText firstNameField;
    private CustomEditText lastNameField;
    private View countryCodeLayout;
    private CustomTextView countryPhoneCodeText;
    private ImageView countryFlagImage;
    private CustomEditText phoneNumberField;
    private CustomEditText emailField;
    private View progressLayout;
    private CustomButton actionButton;
    private CustomTextView titleText;


    /**
     * Only one of these three phone watchers is attached at a time; applyCountry picks which one.
     */
    private PhoneNumberTextWatcher phoneFormatWatcher;
    private PhoneNumberInternationalWatcher internationalWatcher;
    private PhoneNumberFormattingTextWatcher defaultPhoneWatcher;

    private CustomTextView emailNotificationText;

    /**
     * The profile the screen was opened with, or the profile returned after a successful update.
     * It is the baseline edits are compared against and the source of every field the current edit
     * type does not change; it stays null when the intent carries no profile extra.
     */
    private RiderProfile riderProfile;
    private PermissionHelper permissionHandler = new PermissionHelper();
    /**
     * Stays NAME when the intent carries no edit-type extra.
     */
    private EditFieldsType editFieldsType = EditFieldsType.NAME;
    /**
     * Sent as the second mailing-list flag of ContactDetails; only the suspicious-email dialog
     * changes it.
     */
    private boolean subscribedToMailingList = false;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra keys are plain strings, so callers must use exactly these values for the edit
        // type and profile to be picked up.
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE")) {
            editFieldsType = (EditFieldsType) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE");
        }

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE")) {
            riderProfile = (RiderProfile) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE");
        }

        firstNameRow = findViewById(R.id.firstName);
        lastNameRow = findViewById(R.id.lastName);
        phoneNumberRow = findViewById(R.id.phoneNumber);
        emailRow = findViewById(R.id.email);

        phoneHeaderText  = findViewById(R.id.tvEditPhoneHeaderText);

        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel = findViewById(R.id.tvLabelLastName);
        phoneNumberLabel = findViewById(R.id.tvLabelPhoneNumber);
        emailLabel = findViewById(R.id.tvLabelEmail);

        firstNameField = findViewById(R.id.first_name);
        lastNameField = findViewById(R.id.last_name);

        countryCodeLayout = findViewById(R.id.llCountryCode);
        countryPhoneCodeText = findViewById(R.id.country_phone_code);

        countryFlagImage = findViewById(R.id.ivCountryCode);
        phoneNumberField = findViewById(R.id.cell_phone);
        emailField = findViewById(R.id.etEmail);

        progressLayout = findViewById(R.id.progress_layout);
        actionButton = findViewById(R.id.btnAction);
        titleText = findViewById(R.id.tvTitle);

        // The watchers are created once and kept in fields so applyCountry can later remove the
        // same instances before attaching another.
        phoneFormatWatcher = new PhoneNumberTextWatcher(phoneNumberField);
        internationalWatcher = new PhoneNumberInternationalWatcher(phoneNumberField);
        defaultPhoneWatcher = new PhoneNumberFormattingTextWatcher();

        // The button listener is guarded against null, though the profile branch below calls
        // actionButton.setEnabled without a check.
        if (actionButton != null) {
            actionButton.setOnClickListener(this::onSaveClicked);
        }

        titleText.setText(getString(editFieldsType.getToolbarTitle()));

        // Pre-filling runs before fieldsTextWatcher is attached further down, so these setText
        // calls do not re-evaluate the save button; it simply starts disabled.
        if (riderProfile != null) {
            PersonName name = riderProfile.getName();
            firstNameField.setText(name.getFirstName());
            lastNameField.setText(name.getLastName());
            ContactDetails contact = riderProfile.getContact();

            // The phone field gets only the national part of the stored number, so the country
            // code shown beside it is not repeated in the field.
            String phoneNumber = getPhoneNumber(contact);
            if (!phoneNumberField.getText().toString().equals(phoneNumber)) {
                phoneNumberField.setText(phoneNumber);
            }

            // When the contact has no phone details, a null ISO code is passed to
            // CountryUtils.getCountryByIso.
            applyCountry(CountryUtils.getCountryByIso(this, contact.getPhoneDetails() != null ? contact.getPhoneDetails().getISOCountryCode() : null));
            emailField.setText(riderProfile.getContact().getEmail());

            actionButton.setEnabled(false);
        }

        countryCodeLayout.setOnClickListener(this::onCountryCodeClicked);

        // The country code text is watched as well, so picking another country re-runs the
        // save-button check just like typing does.
        for (TextView field : Arrays.asList(firstNameField, lastNameField, phoneNumberField, countryPhoneCodeText, emailField)) {
            field.addTextChangedListener(fieldsTextWatcher);
        }

        firstNameField.setOnFocusChangeListener(this::onFirstNameFocusChanged);
        lastNameField.setOnFocusChangeListener(this::onLastNameFocusChanged);
        phoneNumberField.setOnFocusChangeListener(this::onPhoneFocusChanged);
        emailField.setOnFocusChangeListener(this::onEmailFocusChanged);

        emailNotificationText = findViewById(R.id.tvEmailNotification);
        emailNotificationText.setVisibility(View.GONE);

        // Only the rows for the current edit type are shown, but every field was filled above;
        // hidden fields still count in the save-button check and in onSaveClicked.
        switch (editFieldsType) {
            case NAME:
                firstNameRow.setVisibility(View.VISIBLE);
                lastNameRow.setVisibility(View.VISIBLE);
                phoneNumberRow.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailRow.setVisibility(View.GONE);

                // Places the cursor after the pre-filled name, not at its start.
                firstNameField.setSelection(firstNameField.getText().length());
                break;
            case PHONE:
                firstNameRow.setVisibility(View.GONE);
                lastNameRow.setVisibility(View.GONE);
                phoneNumberRow.setVisibility(View.VISIBLE);
                phoneHeaderText.setVisibility(View.VISIBLE);
                emailRow.setVisibility(View.GONE);

                phoneNumberField.setSelection(phoneNumberField.getText().length());
                // In right-to-left layouts the country code row is also pushed to the end edge;
                // left-to-right layouts only centre it vertically.
                int gravity = LayoutDirectionUtils.chooseByLayoutDirection(this, new LayoutDirectionUtils.LayoutDirectionChoice<Integer>() {
                    @Override
                    public Integer ltrValue() {
                        return Gravity.CENTER_VERTICAL;
                    }
                    @Override
                    public Integer rtlValue() {
                        return Gravity.END | Gravity.CENTER_VERTICAL;
                    }
                });
                ((LinearLayout)countryCodeLayout.getParent()).setGravity(gravity);
                break;
            case EMAIL:
                firstNameRow.setVisibility(View.GONE);
                lastNameRow.setVisibility(View.GONE);
                phoneNumberRow.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailRow.setVisibility(View.VISIBLE);

                emailField.setSelection(emailField.getText().length());

                // The email notice is shown only when the cached account response reports the
                // email as VERIFIED. A missing response or verification state hides it.
                GetAccountResponse response = ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse();
                if (response != null && response.getRiderAccount().getEmailVerificationState() != null &&
                        VerificationState.VERIFIED.equals(response.getRiderAccount().getEmailVerificationState().getState())) {

                    emailNotificationText.setVisibility(View.VISIBLE);
                } else {
                    emailNotificationText.setVisibility(View.GONE);
                }
                break;
        }

        // Sets the first label and hint state by hand, because no focus or text event has fired
        // yet.
        updateFieldVisibility();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the shared PermissionHelper after the base class
        // handles them.
        permissionHandler.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Returns the email to send: the trimmed field text when email is not hidden, otherwise the
     * email from the cached account response. It returns null when any link in that chain
     * (response, account, profile, contact) is missing.
     */
    public String getEmail() {
        GetAccountResponse response = ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse();
        return !ProfileUtils.isEmailHidden() ? emailField.getText().toString().trim() :
                response != null && response.getRiderAccount()!=null&&
                        response.getRiderAccount().getRiderProfile()!=null &&
                        response.getRiderAccount().getRiderProfile().getContact()!=null ? response.getRiderAccount().getRiderProfile().getContact().getEmail() : null;
    }

    /**
     * Each edit type carries the string resource used as the screen title in onCreate.
     */
    public enum EditFieldsType implements Serializable {
        NAME(R.string.profile_edit_name),
        PHONE(R.string.profile_edit_phone),
        EMAIL(R.string.profile_edit_email);

        int toolbarTitleId;

        EditFieldsType(int toolbarTitleId) {
            this.toolbarTitleId = toolbarTitleId;
        }

        public int getToolbarTitle() {
            return toolbarTitleId;
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 2 comes from selectCountryCode, and request 376
     * comes from openVerificationCodeScreen, whose result is handed to this screen's caller before
     * finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    logger.info("Country code is selected");
                    // A null country extra leaves the current country and phone watcher unchanged.
                    Serializable selectedCountry = data.getSerializableExtra("result.selected.country.extra");
                    if (selectedCountry != null) {
                        phoneNumberField.requestFocus();
                        applyCountry((Country) selectedCountry);
                    }
                    break;
                case 376:
                    setResult(resultCode, data);
                    finish();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI Methods
    ///////////////////////////////////////////////////////////////////////////

    private void applyCountry(Country country) {
        // Replaces any existing input filters with a single 20-character limit.
        phoneNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // All three watchers are removed first so that switching countries never leaves two
        // formatters on the field; removing a watcher that is not attached does nothing.
        phoneNumberField.removeTextChangedListener(phoneFormatWatcher);
        phoneNumberField.removeTextChangedListener(internationalWatcher);
        phoneNumberField.removeTextChangedListener(defaultPhoneWatcher);

        // The formatter is chosen by comparing the country's flag resource, not its ISO code. One
        // flag gets PhoneNumberTextWatcher, another gets PhoneNumberInternationalWatcher, and
        // every other country gets the platform formatter.
        if (country.getFlagResId() == R.mipmap.us_flag)
            phoneNumberField.addTextChangedListener(phoneFormatWatcher);
        else if (country.getFlagResId() == R.mipmap.il_flag)
            phoneNumberField.addTextChangedListener(internationalWatcher);
        else
            phoneNumberField.addTextChangedListener(defaultPhoneWatcher);

        // Changing this text fires fieldsTextWatcher, and the tag set next is what
        // formatPhoneNumber, buildPhoneDetails and selectCountryCode read as the current country.
        countryPhoneCodeText.setText(country.getPhoneCode());
        countryPhoneCodeText.setTag(country);
        countryFlagImage.setImageResource(country.getFlagResId());
    }


    /**
     * Builds the support notes for the general verification error dialog from the masked account
     * id (or the "unknown" string), the E.164 number, client id, client version and city id. The
     * cast below relies on the only caller invoking it from a PhoneVerificationGeneralError catch.
     */
    private void showPhoneVerificationError(WhoAmI credentials, PhoneDetails phoneDetails, APIError apiError) {
        String userName = PhoneMaskUtils.maskPhoneNumber((credentials != null)? credentials.getId(): getString(R.string.unknown));
        String notesText = getString(R.string.verify_phone_email_edit,
                userName,
                phoneDetails.getE164Format(),
                ClientInfoProvider.getClientId(this),
                ClientInfoProvider.getClientVersion(this),
                getCityId());

        // The dialog callbacks show the progress overlay when the dialog's action starts and hide
        // it when it finishes; the click listener does nothing.
        DialogUtils.showPhoneVerificationGeneralError(this, notesText, (PhoneVerificationGeneralError) apiError,
                new DialogCallbacks() {
                    @Override
                    public void onFinish() {
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStart() {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                }, (dialog, which) -> {
                });
    }

    /**
     * A field's floating label appears once the field has text or focus, and its hint is blanked
     * while focused so the label replaces it. Example: an empty, unfocused email field shows the
     * prompt hint and no label; once focused, it shows the label and an empty hint.
     */
    private void updateFieldVisibility() {
        firstNameLabel.setVisibility(firstNameField.getText().length() > 0 || firstNameField.hasFocus() ? View.VISIBLE : View.GONE);
        lastNameLabel.setVisibility(lastNameField.getText().length() > 0 || lastNameField.hasFocus() ? View.VISIBLE : View.GONE);
        phoneNumberLabel.setVisibility(phoneNumberField.getText().length() > 0 || phoneNumberField.hasFocus() ? View.VISIBLE : View.GONE);
        emailLabel.setVisibility(emailField.getText().length() > 0 || emailField.hasFocus() ? View.VISIBLE : View.GONE);

        firstNameField.setHint(firstNameField.hasFocus() ? "" : getString(R.string.prompt_first_name));
        lastNameField.setHint(lastNameField.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneNumberField.setHint(phoneNumberField.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailField.setHint(emailField.hasFocus() ? "" : getString(R.string.prompt_email));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Presentation Methods
    ///////////////////////////////////////////////////////////////////////////

    private void updateProfile() {
        // The progress overlay shown here is hidden by ProfileUpdateListener or
        // ErrorResponseListener when the request completes.
        progressLayout.setVisibility(View.VISIBLE);

        // The profile sent is rebuilt from the current fields, so a suspicious-email retry picks
        // up the changed subscribedToMailingList value.
        UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest(getCredentialsOrExit(),
                                                                            getCityId(),
                                                                            buildRiderProfile(),
                                                                            getClientInfo(),
                                                                            new ProfileUpdateListener(),
                                                                            new ErrorResponseListener());
        updateProfileRequest.send();
    }


    private void requestSmsVerification(PhoneDetails phoneDetails) {
        // With fake verification enabled in the server config, no SMS is requested and the code
        // screen opens at once.
        if (serverConfig.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            openVerificationCodeScreen(phoneDetails, false);
        } else {
            // Success goes to onVerificationCodeSent and failure to onVerificationCodeError. Both
            // keep phoneDetails so the code screen or the error dialog can use the same number.
            new SendVerificationRequest(credentialsRepository.getCredentials().orElse(null),
                                        phoneDetails.getE164Format(),
                                        phoneDetails.getCountryPhoneCode(),
                                        VerificationType.SMS,
                                        getCityId(),
                                        getClientInfo(),
                                        verificationResponse -> onVerificationCodeSent(phoneDetails, verificationResponse),
                                        error -> onVerificationCodeError(phoneDetails, error),
                                        getSignUpTypeOrDefault()).send();
        }
    }

    /**
     * Without stored credentials the rider is sent to login. When offline, only a dialog is shown.
     * Otherwise the server checks the number in national format together with its details, and the
     * progress overlay stays up until a callback clears it.
     */
    private void validateAndUpdatePhone(PhoneDetails phoneDetails) {
        Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
            if (ConnectivityUtils.isConnected(this)) {
                progressLayout.setVisibility(View.VISIBLE);
                new PhoneValidationRequest(credentials.get(),
                                            getCityId(),
                                            getClientInfo(),
                                            formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
                                            phoneDetails,
                    response -> onNewPhoneValid(phoneDetails, response),
                    error -> onNewPhoneInvalid(error)).send();
            } else {
                DialogUtils.showNoConnectionDialog(this, null);
            }
        } else {
            AuthNavigationUtils.navigateToLogin(this);
        }

    }

    /**
     * The phone path checks the parsed number rather than the raw text. formatPhoneNumber returns
     * "" when parsing fails, so text that cannot be parsed as a phone number gets the same
     * empty-phone dialog.
     */
    private void saveChanges() {
        if (EditFieldsType.PHONE.equals(editFieldsType)) {
            if (TextUtils.isEmpty(formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL))) {
                DialogUtils.showMessageDialog(this,
                        getString(R.string.phone_verification_error),
                        (dialog, which) -> onEmptyPhoneDismissed(dialog, which));
                return;
            }
            validateAndUpdatePhone(buildPhoneDetails());
        } else {
            updateProfile();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private String formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat format) {
        // Parses the field text with the selected country's ISO code as default region and formats
        // it in the requested style. Example: region "US" and text "2025550143" in NATIONAL style
        // give "(202) 555-0143". A NumberParseException leaves the result as the empty string.
        Country country = (Country) countryPhoneCodeText.getTag();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String formattedNumber = "";

        try {
            PhoneNumber parsedNumber = phoneUtil.parse(phoneNumberField.getText().toString(), country.getIso());
            formattedNumber = phoneUtil.format(parsedNumber, format);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return formattedNumber;
    }

    /**
     * The E.164 value is built by joining the country phone code and the raw field text before
     * CountryUtils.formatE164. Example: "+1" and "2025550143" give "+12025550143" as input.
     */
    private PhoneDetails buildPhoneDetails() {
        Country country = (Country) countryPhoneCodeText.getTag();
        return new PhoneDetails(country.getIso(),
                CountryUtils.formatE164(country.getPhoneCode() + phoneNumberField.getText().toString()),
                country.getPhoneCode());
    }

    /**
     * Falls back to the plain phone string when the details are missing, either part is empty, or
     * the E.164 value does not contain the country code.
     */
    private String getPhoneNumber(ContactDetails contact) {
        if (contact.getPhoneDetails() == null ||
                TextUtils.isEmpty(contact.getPhoneDetails().getE164Format()) ||
                TextUtils.isEmpty(contact.getPhoneDetails().getCountryPhoneCode()) ||
                !contact.getPhoneDetails().getE164Format().contains(contact.getPhoneDetails().getCountryPhoneCode())) {
            logger.debug("getPhoneNumber fallback to the phone param" + contact.getPhone());
            return contact.getPhone();
        } else {
            String e164Format = contact.getPhoneDetails().getE164Format();
            String countryCode = contact.getPhoneDetails().getCountryPhoneCode();
            logger.debug("getPhoneNumber e164Format: " + e164Format  + "; countryCode" + countryCode);

            // Drops everything up to and including the first occurrence of the country code.
            // Example: E.164 "+12025550143" with code "1" gives indexOf 1, plus length 1, so
            // substring(2) = "2025550143".
            return e164Format.substring(e164Format.indexOf(countryCode) + countryCode.length());
        }
    }

    /**
     * Only the fields of the current edit type are read from the screen; the rest are copied from
     * riderProfile, and the middle name is always null. The phone string is national format, while
     * the phone details carry the E.164 value.
     */
    private RiderProfile buildRiderProfile() {
        String firstName = (editFieldsType == EditFieldsType.NAME) ? firstNameField.getText().toString() : riderProfile.getName().getFirstName();
        String lastName = (editFieldsType == EditFieldsType.NAME) ? lastNameField.getText().toString() : riderProfile.getName().getLastName();
        String email = (editFieldsType == EditFieldsType.EMAIL) ? getEmail() : riderProfile.getContact().getEmail();
        String phone = (editFieldsType == EditFieldsType.PHONE) ? formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL) : riderProfile.getContact().getPhone();
        PhoneDetails phoneDetails = (editFieldsType == EditFieldsType.PHONE) ? buildPhoneDetails() : riderProfile.getContact().getPhoneDetails();

        PersonName personName = new PersonName(firstName, lastName, null);
        ContactDetails contact = buildContactDetails(email, phone,phoneDetails);
        return RiderProfileBuilder.build(personName, contact);
    }

    /**
     * Keeps the profile's existing mailing-list flag and adds this screen's
     * subscribedToMailingList as a separate value; it is protected so subclasses can build the
     * contact differently.
     */
    protected ContactDetails buildContactDetails(String email, String phone, PhoneDetails phoneDetails) {
        return new ContactDetails(email, phone, phoneDetails,
                riderProfile.getContact().isSubscribedToMailingList(), subscribedToMailingList);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Actions
    ///////////////////////////////////////////////////////////////////////////

    private void onSaveClicked(View view) {
        // The keyboard is hidden first, so the dialogs below are not covered by it.
        KeyboardUtils.hideKeyboard(this, firstNameField);
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> onNoConnectionDismissed(dialog,which));
            return;
        }

        // This raw-text check runs for every edit type, not only PHONE, so a NAME or EMAIL edit
        // also stops here if the hidden phone field is empty.
        if (TextUtils.isEmpty(phoneNumberField.getText())) {
            DialogUtils.showMessageDialog(this,
                    getString(R.string.phone_verification_error),
                    (dialog, which) -> onEmptyPhoneDismissed(dialog,which));
            return;
        }


        saveChanges();
    }

    private void onNoConnectionDismissed(DialogInterface dialog, int which) {
        // Re-enables the save button after the no-connection dialog is dismissed.
        actionButton.setEnabled(true);
    }

    private void onEmptyPhoneDismissed(DialogInterface dialog, int which) {
        // Re-enables saving, then returns focus and the keyboard to the phone field so the rider
        // can type a number.
        actionButton.setEnabled(true);
        phoneNumberField.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    private void onCountryCodeClicked(View view) {
        selectCountryCode();
    }

    private void onFirstNameFocusChanged(View view, boolean hasFocus) {
        updateFieldVisibility();
    }

    private void onLastNameFocusChanged(View view, boolean hasFocus) {
        updateFieldVisibility();
    }

    private void onPhoneFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // The cursor move is posted so it runs after the focus change finishes handling, which
            // would otherwise decide where the cursor goes.
            phoneNumberField.post(this::moveCursorToEnd);
        }

        updateFieldVisibility();
    }

    private void moveCursorToEnd() {
        phoneNumberField.setSelection(phoneNumberField.getText().length());
    }

    private void onEmailFocusChanged(View view, boolean hasFocus) {
        updateFieldVisibility();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////////////////////

    protected void selectCountryCode() {
        logger.info("onSelectCountryCode");
        Intent intent = new Intent(this, CountrySearchActivity.class);
        intent.putExtra("original.country.extra", (Country) countryPhoneCodeText.getTag());

        startActivityForResultWithAnimation(intent, 2);
    }

    private void onVerificationCodeSent(PhoneDetails phoneDetails, VerificationResponse verificationResponse) {
        logger.debug("SMSVerification: verification code requested");
        // A response that is not a success only hides the progress overlay; no dialog or screen
        // follows.
        progressLayout.setVisibility(View.GONE);
        if (verificationResponse.isSuccess()) {
            EventTracker.getInstance(this).trackAnalyticsLog(new PhoneVerificationAnalyticsLog(false,
                                                                                                VerificationType.SMS,
                                                                                                PhoneVerificationFlow.EDIT_PROFILE,
                                                                                                getLoginType()));
            openVerificationCodeScreen(phoneDetails, false);
        }
    }

    private void onVerificationCodeError(PhoneDetails phoneDetails, APIError apiError) {
        logger.debug("SMSVerification: request verification code error");
        progressLayout.setVisibility(View.GONE);
        // handleError reports known failures by throwing them. A PhoneVerificationGeneralError
        // gets the detailed support dialog, and any other Throwable gets the generic error dialog.
        try {
            handleError(apiError, AccessFromScreenEnum.SmsVerification);
        } catch (PhoneVerificationGeneralError ex) {
            showPhoneVerificationError(credentialsRepository.getCredentials().orElse(null), phoneDetails, apiError);
        } catch (Throwable th) {
            showErrorDialog(apiError, null);
        }
    }

    private void onNewPhoneInvalid(APIError error) {
        logger.debug("SMSVerification: new phone number is not valid");
        progressLayout.setVisibility(View.GONE);
        showErrorDialog(error, null);
    }

    private void onNewPhoneValid(PhoneDetails phoneDetails, NewPhoneValidResponse response) {
        logger.debug("SMSVerification: new phone number is valid");
        // The server's optional message is only logged, never shown.
        if (!TextUtils.isEmpty(response.getMessage())) {
            logger.debug("SMSVerification: optional message is not empty: " + response.getMessage());
        }
        // The server decides whether the new number needs an SMS code; if not, the profile is
        // saved directly with the number as entered.
        if (response.isShouldVerifyPhone()) {
            requestSmsVerification(phoneDetails);
        } else {
            updateProfile();
        }
    }

    /**
     * The verification screen receives the phone details, a profile rebuilt from the current
     * fields, and the EDIT_PROFILE flow. It is started as request 376, whose OK result
     * onActivityResult passes back to the caller.
     */
    private void openVerificationCodeScreen(PhoneDetails phoneDetails, boolean triggerByRider) {
        Intent intent = new Intent(this,EnterVerificationCodeActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);

        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO", buildRiderProfile());
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.EDIT_PROFILE);
        intent.putExtra("triggered_by_rider", triggerByRider);

        startActivityForResultWithAnimation(intent, 376);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listeners
    ///////////////////////////////////////////////////////////////////////////

    private SimpleTextWatcher fieldsTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Without a baseline profile the save button is never touched here; only the labels
            // and hints update.
            if (riderProfile != null) {
                // Since && binds tighter than ||, each clause counts only for its own edit type. A
                // change counts when a name differs for NAME, the phone text or country code
                // differs for PHONE (the code only when the profile has phone details), or the
                // email differs for EMAIL when email is not hidden. Example: NAME with "Ann"
                // edited to "Anna" gives true.
                boolean allow = !riderProfile.getName().getFirstName().equals(firstNameField.getText().toString()) && editFieldsType == EditFieldsType.NAME ||
                        !riderProfile.getName().getLastName().equals(lastNameField.getText().toString()) && editFieldsType == EditFieldsType.NAME ||
                        !riderProfile.getContact().getPhone().equals(phoneNumberField.getText().toString()) && editFieldsType == EditFieldsType.PHONE ||
                        riderProfile.getContact().getPhoneDetails() != null && !riderProfile.getContact().getPhoneDetails().getCountryPhoneCode().equals(countryPhoneCodeText.getText().toString()) && editFieldsType == EditFieldsType.PHONE ||
                        !ProfileUtils.isEmailHidden() &&
                                ((!riderProfile.getContact().getEmail().equals(emailField.getText().toString()) && editFieldsType == EditFieldsType.EMAIL));

                // A detected change is not enough. First name, last name and phone must all be
                // non-blank after trimming, and the email too unless it is hidden, whatever the
                // edit type.
                allow = allow && firstNameField.getText().toString().trim().length() > 0 &&
                        lastNameField.getText().toString().trim().length() > 0 &&
                        phoneNumberField.getText().toString().trim().length() > 0 &&

                        (ProfileUtils.isEmailHidden() || (!ProfileUtils.isEmailHidden() &&
                                                            emailField.getText().toString().trim().length() > 0));

                actionButton.setEnabled(allow);
            }

            updateFieldVisibility();
        }
    };


    /**
     * Handles a successful update: it replaces riderProfile, writes the new profile into the
     * cached account response, stores the email for later logins, and updates the user info kept
     * by the analytics and support helpers. It then returns the server's message and announcement
     * to the caller.
     */
    private class ProfileUpdateListener implements ResponseListener<UpdateProfileResponse> {

        @Override
        public void onResponse(UpdateProfileResponse response) {
            riderProfile = response.getRiderProfile();

            // The cached account response is read and saved here without a null check, so this
            // path expects one to exist.
            GetAccountResponse accountResponse = RepositoriesContainer.getInstance().getResponseManager().getAccountResponse();
            RiderAccount riderAccount = accountResponse.getRiderAccount();
            riderAccount.setRiderProfile(response.getRiderProfile());
            accountResponse.setRiderAccount(riderAccount);
            RepositoriesContainer.getInstance().getResponseManager().saveAccountResponse(accountResponse);

            new LoginEmailRepository(EditAccountInfoActivity.this).save(riderProfile.getContact().getEmail());

            saveUserInfoOnMParticle(response.getRiderProfile());

            // Leanplum user attributes are set only when the kiosk-mode rollout flag is on.
            if (KioskModeManager.RolloutFlags.isEnabled()) {
                setLeanplumUserAttributes(response.getRiderProfile());
            }

            setZendeskIdentity(response.getRiderProfile());
            saveUserInfo(response.getRiderProfile());
            progressLayout.setVisibility(View.GONE);

            Intent intent = new Intent();
            // The message extra is added only when the server returned non-empty text, and the
            // announcement only when one is present.
            if (!TextUtils.isEmpty(response.getMessage())) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
            }

            if (response.getAnnouncement() != null) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
            }

            setResult(Activity.RESULT_OK, intent);
            finish();
        }


    }

    /**
     * Rethrows the error so the catch blocks can sort it by type. The more specific
     * SuspiciousEmail and AuthError cases are checked before the APIError catch-all, which shows a
     * generic dialog.
     */
    private class ErrorResponseListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);
            try {
                throw error;
            }  catch (SuspiciousEmail suspiciousEmail) {
                logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + suspiciousEmail.getMessage());
                // The dialog cannot be dismissed by cancelling (last argument false), so the rider
                // must choose yes or edit.
                DialogUtils.showSuspiciousEmailDialog(EditAccountInfoActivity.this,
                        error.getMessage(),
                        getString(R.string.yes),
                        (dialog, which) -> onSuspiciousEmailConfirmed(dialog, which),
                        getString(R.string.no_edit),
                        (dialog, which) -> onSuspiciousEmailCancelled(dialog, which),
                        false);
            } catch (AuthError ex) {
                // The save button is re-enabled before the shared auth handler acts on the error.
                actionButton.setEnabled(true);
                AuthErrorHandler.handleAuthError(EditAccountInfoActivity.this, (AuthError) ex);
            } catch (APIError ex) {
                showErrorDialog(error, (dialog, which) -> onAuthErrorDismissed(dialog,which));
            }

        }

        /**
         * Confirming the email sets subscribedToMailingList and resends the whole update with it.
         */
        private void onSuspiciousEmailConfirmed(DialogInterface dialog, int which) {
            actionButton.setEnabled(true);
            subscribedToMailingList = true;
            updateProfile();
        }

        /**
         * Choosing to edit clears the flag and returns focus and the keyboard to the email field
         * without resending.
         */
        private void onSuspiciousEmailCancelled(DialogInterface dialog, int which) {
            actionButton.setEnabled(true);
            subscribedToMailingList = false;
            emailField.requestFocus();
            KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
        }

        private void onAuthErrorDismissed(DialogInterface dialog, int which) {
            // Re-enables saving once the generic error dialog is dismissed, so the rider can
            // retry.
            actionButton.setEnabled(true);
        }

    }


}
