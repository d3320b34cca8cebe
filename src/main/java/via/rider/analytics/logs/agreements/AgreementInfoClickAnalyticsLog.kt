/*
 * Builds an agreement-info click event tagged with the originating screen and, when agreement
 * details exist, the agreement id and URL, reported under the mParticle Other event type.
 */
package via.rider.analytics.logs.agreements

import com.mparticle.MParticle
import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

class AgreementInfoClickAnalyticsLog(fromScreen: AccessFromScreenEnum, data: AgreementDetailsUiData): BaseAnalyticsLog() {

    override val name = "agreement_info_click"

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    init {
        // Entries are collected in a temporary map and copied in one putAll; a null
        // agreementDetails leaves both agreement keys out.
        parameters.putAll(HashMap<String, String?>().apply {
            put("access_from_screen", fromScreen.value)
            data.agreementDetails?.let {
                put("agreement_type", it.id)
                put("agreement_url", it.url)
            }
        })
    }
}
