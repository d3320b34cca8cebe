/*
 * Loads the agreements from the rider configuration once, at construction, keeps only entries with
 * an id and description parts, and tracks which of them the rider has checked. The checked state
 * lives on each AgreementDetailsUiData item. setAgreementChecked and the query methods therefore
 * work on the same objects that agreements hands out.
 */
package via.rider.model.viewModel.agreements

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import via.rider.frontend.entity.rider.configurations.AgreementDetails
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.repository.RiderConfigurationRepository

class AgreementsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Read once; a later change in the repository is not seen by this instance.
     */
    private val agreementsConfiguration: AgreementsConfigurations? =
        RiderConfigurationRepository.getInstance(application.applicationContext)
            .agreementsConfigurations

    /**
     * Stays empty when the configuration or its list is null.
     */
    var agreements: List<AgreementDetailsUiData> = arrayListOf()

    init {
        val details = ObjectUtils.resolveOrNull {
            agreementsConfiguration?.agreementsList
        }

        details?.let {
            agreements = it.toList().toAgreementItems()
        }
    }

    private fun List<AgreementDetails>.toAgreementItems(): List<AgreementDetailsUiData> {
        return this.mapNotNull { details ->
            if (!details.id.isNullOrEmpty() && !details.agreementDescriptionList.isNullOrEmpty()) {
                AgreementDetailsUiData(details)
            } else {
                LOGGER.debug("Not adding agreement as ID is missing")
                null
            }
        }
    }

    fun getError(): String? {
        return agreementsConfiguration?.error
    }

    fun hasAgreements(): Boolean {
        return agreements.isNotEmpty()
    }

    fun setAgreementChecked(item: AgreementDetailsUiData, checked: Boolean) {
        item.isChecked = checked
    }

    /**
     * Ids come back in list order; an item without details yields null.
     */
    fun getCheckedIds(): List<String?> {
        return agreements.filter { it.isChecked }.map { it.agreementDetails?.id }
    }

    fun getUncheckedRequired(): List<AgreementDetailsUiData> {
        // Elvis binds tighter than &&, so this reads as (required ?: true) && !isChecked, and an
        // item with no details counts as required.
        return agreements.filter { it.agreementDetails?.required ?: true && !it.isChecked }
    }

    fun getUncheckedRequiredIds(): String {
        // Joined with the default ", " separator; the result is an empty string when every
        // required item is checked.
        return getUncheckedRequired().map { it.agreementDetails?.id }.joinToString()
    }

    companion object {
        val LOGGER: ViaLogger = ViaLogger.getLogger(AgreementsViewModel::class.java)
    }
}
