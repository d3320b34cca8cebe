package via.rider.util;

import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData;

/** Agreement checks for the sign-up screen. */
public final class AgreementsUtils {

    private AgreementsUtils() {
    }

    /** True when the agreement has a link that can be opened. */
    public static boolean isAgreementUrlValid(@Nullable AgreementDetailsUiData agreement) {
        return agreement != null && agreement.getAgreementDetails() != null
                && URLUtil.isValidUrl(agreement.getAgreementDetails().getUrl());
    }
}
