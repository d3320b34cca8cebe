/*
 * Builds intents that open the generic web view on one of two links from the rider configuration,
 * each titled from a string resource.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import maacom.saptco.R;
import via.rider.repository.RiderConfigurationRepository;

/**
 * Shows the terms of use or the privacy policy whose links the rider configuration holds.
 */
public class LegalAgreementsWebViewActivity extends GenericWebViewActivity {

    @NonNull
    public static Intent createTermsIntent(@NonNull Context context, @NonNull RiderConfigurationRepository repository) {
        // The link is passed as the repository returns it; this class does not check it.
        return createIntent(context, repository.getTermsOfUseLink(), context.getString(R.string.legal_terms_of_use_title));
    }

    @NonNull
    public static Intent createPrivacyIntent(@NonNull Context context, @NonNull RiderConfigurationRepository repository) {
        return createIntent(context, repository.getPrivacyPolicyLink(), context.getString(R.string.legal_privacy_policy_title));
    }

    @NonNull
    private static Intent createIntent(@NonNull Context context, String url, String title) {
        // Names this class explicitly, so the page opens with this screen and inherits back
        // navigation and JavaScript.
        Intent intent = new Intent(context, LegalAgreementsWebViewActivity.class);
        intent.putExtra(EXTRA_URL_TO_LOAD, url);
        intent.putExtra(EXTRA_ACTIVITY_TITLE, title);
        return intent;
    }
}
