/*
 * Builds and logs the proposal impression analytics event for one ride proposal. Construction does
 * all the work. Init calls addProposalParameters, which reads the ProposalContainer, the position
 * and currency passed in, the clock, app resources and an A/B flag. It adds each available value
 * as a string parameter and ends by handing the collected parameters to AnalyticsLogger. Absent
 * values are skipped. The yes/no flags, currency and position are always added.
 */
package via.rider.statemachine.analytics.states.proposal

import android.text.TextUtils

import com.mparticle.MParticle

import java.math.BigDecimal
import java.util.Locale

import maacom.saptco.R

import via.rider.ViaRiderApplication
import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.utils.AnalyticsLogger
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideProposal
import via.rider.repository.repository.RepositoriesContainer

/**
 * Creating an instance logs its parameters at once, so each construction produces one logging
 * call.
 */
class ProposalImpressionAnalytics(
        private val rideProposalContainer: ProposalContainer,
        private val proposalPosition: Int,
        private val currencyCode: String,
        private val doEtaAtProposalName: String?,
        @Suppress("UNUSED_PARAMETER") withReorderHeader: Boolean)
    :
        BaseAnalyticsLog() {

    /**
     * Runs after the constructor properties are assigned, so addProposalParameters can already
     * read the container, position, currency and drop-off name.
     */
    init {
        addProposalParameters()
    }

    override val name: String
        get() {
            return ANALYTICS_NAME_PROPOSAL_IMPRESSION
        }

    override fun getType(): String? {
        return MParticle.EventType.Other.toString()
    }

    @Suppress("MagicNumber")
    private fun addProposalParameters() {
        val proposal = rideProposalContainer.proposal
        val rideSupplier = rideProposalContainer.rideSupplier
        val now = System.currentTimeMillis()

        // Identifier parameters are added only when present; a null proposal or id leaves them
        // out.
        proposal?.proposalUUID?.let {
            addParameter(ANALYTICS_PARAM_NAME_PROPOSAL_UUID, it)
        }
        proposal?.proposalId?.toString()?.let {
            addParameter(ANALYTICS_PARAM_NAME_PROPOSAL_ID, it)
        }
        rideSupplier?.let {
            addParameter(ANALYTICS_PARAM_NAME_RIDE_SUPPLIER, it.name.lowercase())
        }
        // Proposal details
        proposal.rideInfo?.pickup?.etaTime?.let { puEtaInSeconds ->
            val puEtaInMillis = puEtaInSeconds.toDouble().toLong() * 1000

            // Calculate PU ETA (in minutes)
            val puEta = (puEtaInMillis - now).toDouble() / 60000
            // The pickup ETA is handled as epoch seconds, with any fraction dropped before
            // scaling. For example, 1,700,000,060 s against a clock of 1,700,000,000,000 ms gives
            // 60,000 ms, which is 1.0 minute. An ETA already past yields a negative value.
            val proposalPuEtaFormatter =
                    ViaRiderApplication.getInstance().resources.getString(R.string.proposal_pu_eta_formatter)
            // Locale.ENGLISH keeps digits and the decimal separator independent of the device
            // locale.
            val puEtaInRoundedMinutes = String.format(Locale.ENGLISH, proposalPuEtaFormatter, puEta)
            addParameter(ANALYTICS_PARAM_NAME_PU_ETA, puEtaInRoundedMinutes)
        }
        proposal.rideInfo?.pickup?.walkingDistanceInMeters?.toString()?.let {
            addParameter(ANALYTICS_PARAM_NAME_WALKING_DISTANCE, it)
        }

        proposal.rideInfo?.tollRoadText?.let {
            addParameter(ANALYTICS_PARAM_NAME_TOLL_COST, it)
        }
        // is_qr and is_low_emission use Yes/No, while is_wav and the algo drop-off flag use
        // True/False.
        val isQrProposal = isQrProposal(proposal)
        addParameter(ANALYTICS_PARAM_NAME_IS_QR, if (isQrProposal) ANALYTICS_PARAM_VALUE_YES else ANALYTICS_PARAM_VALUE_NO)
        addParameter(ANALYTICS_PARAM_NAME_IS_WAV, if (rideProposalContainer.isWav) ANALYTICS_PARAM_VALUE_TRUE else ANALYTICS_PARAM_VALUE_FALSE)
        proposal.rideInfo?.let {
            getRideCostAmount(it).toString()?.let { rideCost ->
                addParameter(ANALYTICS_PARAM_NAME_RIDE_COST, rideCost)
            }
        }
        addParameter(ANALYTICS_PARAM_NAME_RIDE_COST_CURRENCY, currencyCode)
        addParameter(ANALYTICS_PARAM_NAME_PROPOSAL_POSITION, proposalPosition.toString())
        // Divided by 100 with no sign check, so 999 becomes "9.99"; unlike the ride cost, negative
        // values are scaled too.
        proposal.rideInfo?.originalPrice?.let { originalPrice ->
            addParameter(ANALYTICS_PARAM_NAME_ORIGINAL_RIDE_COST, (originalPrice.toInt() / 100.0).toString())
        }
        // A missing repository and a false proposalOriginalPrice flag both give No.
        addParameter(
                ANALYTICS_PARAM_LP_SHOW_PROPOSAL_ORIGINAL_PRICE,
                if (RepositoriesContainer.getInstance().abTestingRepository?.isABBooleanEnabled("proposalOriginalPrice") == true) ANALYTICS_PARAM_VALUE_YES else ANALYTICS_PARAM_VALUE_NO
        )
        addParameter(
                "is_low_emission",
                if (proposal.isLowEmission) ANALYTICS_PARAM_VALUE_YES else ANALYTICS_PARAM_VALUE_NO
        )

        // Key and text are added only when a name was passed, the container has drop-off texts and
        // one text has exactly that name. The first match wins.
        if (!TextUtils.isEmpty(doEtaAtProposalName)) {
            if (rideProposalContainer.doEtaInfo?.doEtaTexts.isNullOrEmpty().not()) {
                rideProposalContainer.doEtaInfo.doEtaTexts.firstOrNull { it.name == doEtaAtProposalName }
                        ?.run {
                            addParameter(ANALYTICS_PARAM_NAME_DO_ETA_KEY, doEtaAtProposalName)
                            addParameter(ANALYTICS_PARAM_NAME_DO_ETA_VALUE, text)
                        }
            }
        }
        rideProposalContainer.doEtaInfo?.isDoEtaPredicatedByAlgo?.let { isDoEtaPredicatedByAlgo ->
            addParameter(ANALYTICS_PARAM_NAME_IS_DO_ETA_PREDICTED_BY_ALGO, if (isDoEtaPredicatedByAlgo) ANALYTICS_PARAM_VALUE_TRUE else ANALYTICS_PARAM_VALUE_FALSE)
        }
        // Logged last so every parameter added above is included.
        AnalyticsLogger.logParameters(parameters)
    }

    /**
     * Positive costs are divided by 100, so 1250 gives 12.5. Zero or negative costs come back
     * unchanged as doubles, so -1 gives -1.0. Both go through toInt first, dropping any fraction.
     */
    @Suppress("MagicNumber")
    private fun getRideCostAmount(info: RideInfo): Double {
        return BigDecimal
                .valueOf(if (info.rideCost.toInt() > 0) info.rideCost.toInt() / 100.0 else info.rideCost.toInt().toDouble())
                .toDouble()
    }

    /**
     * Needs both a QR code in the van info and a displayed QR badge; either missing gives false.
     */
    private fun isQrProposal(proposal: RideProposal): Boolean {
        return proposal.rideInfo?.vanInfo?.qrCode != null && proposal.isQrBadgeDisplayed
    }

    companion object {
        private const val ANALYTICS_PARAM_NAME_RIDE_SUPPLIER = "ride_supplier"
        private const val ANALYTICS_PARAM_NAME_PROPOSAL_UUID = "proposal_uuid"
        private const val ANALYTICS_PARAM_NAME_PROPOSAL_ID = "proposal_id"
        private const val ANALYTICS_PARAM_NAME_PU_ETA = "pu_eta"
        private const val ANALYTICS_PARAM_NAME_WALKING_DISTANCE = "walking_distance"
        private const val ANALYTICS_PARAM_NAME_IS_QR = "is_qr"
        private const val ANALYTICS_PARAM_VALUE_NO = "No"
        private const val ANALYTICS_PARAM_VALUE_YES = "Yes"
        private const val ANALYTICS_PARAM_NAME_IS_WAV = "is_wav"
        private const val ANALYTICS_PARAM_VALUE_TRUE = "True"
        private const val ANALYTICS_PARAM_VALUE_FALSE = "False"
        private const val ANALYTICS_PARAM_NAME_RIDE_COST = "ride_cost"
        private const val ANALYTICS_PARAM_NAME_RIDE_COST_CURRENCY = "ride_cost_currency"
        private const val ANALYTICS_PARAM_NAME_PROPOSAL_POSITION = "proposal_position"
        private const val ANALYTICS_NAME_PROPOSAL_IMPRESSION = "proposal_impression"
        private const val ANALYTICS_PARAM_NAME_DO_ETA_KEY = "do_eta_key"
        private const val ANALYTICS_PARAM_NAME_DO_ETA_VALUE = "do_eta_value"
        private const val ANALYTICS_PARAM_NAME_IS_DO_ETA_PREDICTED_BY_ALGO = "is_do_eta_predicted_by_algo"
        private const val ANALYTICS_PARAM_NAME_TOLL_COST = "toll_cost"
        private const val ANALYTICS_PARAM_NAME_ORIGINAL_RIDE_COST = "original_ride_cost"
        private const val ANALYTICS_PARAM_LP_SHOW_PROPOSAL_ORIGINAL_PRICE = "lp_proposal_original_price"
    }
}
