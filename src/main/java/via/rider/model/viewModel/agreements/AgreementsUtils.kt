/*
 * Checks whether an agreement's link can be opened.
 */
package via.rider.model.viewModel.agreements

import android.webkit.URLUtil
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

/** Checks on the agreements the rider is asked to accept. */
object AgreementsUtils {

    /** True when the agreement links to a page that can be opened (an http or https address). */
    @JvmStatic
    fun isAgreementUrlValid(agreement: AgreementDetailsUiData): Boolean {
        val url = agreement.agreementDetails?.url
        return !url.isNullOrBlank() && URLUtil.isNetworkUrl(url)
    }
}
