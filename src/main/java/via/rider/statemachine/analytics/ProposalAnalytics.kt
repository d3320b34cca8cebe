/*
 * Assembles the analytics parameters for a ride proposal event, then logs and returns them. It
 * layers the core payload map, proposal pricing and type, deeplink details, favourite labels and
 * booking flow. getProposalParams routes through the static helper back into buildProposalParams
 * on the same instance, so an override of buildProposalParams is what both Kotlin and Java callers
 * get. The previous state's payload must be both an IPayloadWithCore and a ProposalStatePayload,
 * or the casts throw.
 */
package via.rider.statemachine.analytics

import android.text.TextUtils
import java.math.BigDecimal
import via.rider.analytics.utils.AnalyticsLogger2
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.ProposalType
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.interfaces.IPayloadWithCore
import via.rider.managers.KioskModeManager
import via.rider.managers.TextResourceManager
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.util.GooglePayUtils
import via.statemachine.State

interface ProposalAnalytics : CorePayloadAnalytics {
    fun getOrigin(): String

    fun getProposalParams(previousState: State<*>, container: ProposalContainer?): Map<String, String> =
        ProposalAnalyticsHelper.buildProposalParams(this, previousState, container)

    /** The interface's defaults, for implementers that override a member and still start from its default. */
    object ProposalAnalyticsHelper {
        // Dispatches to the instance's own getAnalyticsEventName, so an override is returned
        // rather than proposals.
        @JvmStatic
        fun getAnalyticsEventName(analytics: ProposalAnalytics): String = analytics.getAnalyticsEventName()

        // A fresh anonymous implementer is used, so the map is always the plain default even when
        // the given analytics overrides getCorePayloadMap.
        @JvmStatic
        fun getCorePayloadParams(analytics: ProposalAnalytics, corePayload: CorePayload): Map<String, String> =
            object : CorePayloadAnalytics {}.getCorePayloadMap(corePayload)

        @JvmStatic
        fun buildProposalParams(
            analytics: ProposalAnalytics,
            previousState: State<*>,
            container: ProposalContainer?
        ): Map<String, String> = analytics.buildProposalParams(previousState, container)
    }

    /**
     * A null or empty proposal type falls back to public_transport for that supplier and to via
     * otherwise.
     */
    private fun getProposalRideType(ride: RideProposal, rideSupplier: RideSupplier?): String? {
        var type = ride.proposalType

        if (TextUtils.isEmpty(type))
            type = if (rideSupplier == RideSupplier.PUBLIC_TRANSPORT) "public_transport" else "via"
        return type
    }

    fun getAnalyticsEventName(): String {
        return "proposals"
    }

    fun buildProposalParams(
        previousState: State<*>,
        container: ProposalContainer?
    ): Map<String, String> {
        val params = LinkedHashMap<String, String>()

        getCorePayloadMap((previousState.statePayload as IPayloadWithCore).corePayload).forEach {
            params[it.key] = it.value
        }

        container?.proposal?.rideInfo?.originalPrice?.let {
            // Converts cents to a decimal string, e.g. 1999 becomes 19.99.
            val totalSaving = (it.toInt() / 100.0).toString()
            params.put("original_ride_cost",totalSaving)
        }

        val cost = container?.proposal?.rideInfo?.rideCost
        params.put("ride_cost", toRideCostValue(cost?.toInt()).toString())

        val currency = container?.currency
        val currencyValue = GooglePayUtils.toCurrencyCode(currency)
        params.put("ride_cost_currency", currencyValue);

        // Added only when the text resource is found.
        TextResourceManager.getInstance().getString("BookRide")?.let {
            params.put("time to book a ride", it)
        }

        container?.type?.let {
            params.put("proposal_type", when (it) {
                ProposalType.IMMEDIATE -> "immediate"
                ProposalType.PENDING -> "pending"
            })
        }

        params.put("source", if (KioskModeManager.Companion.isKioskMode())  "kiosk" else "null");

        val payload2 = previousState.statePayload as ProposalStatePayload
        params.put("is_generated_by_deeplink", (payload2.proposalDeeplink != null).toString())

        payload2.proposalDeeplink?.let {
            params["referrer"] = it.vendor.toString()
            params["quote_price_in_cents"] = it.priceCents.toString()
            params["quote_eta_in_minutes"] = it.etaMinutes.toString()
        }

        // This ride_supplier is overwritten further down when the container has a supplier, which
        // then gives the lowercase enum name.
        payload2.proposalResponse?.let {
            it.rideSupplier?.let { safeSupplier ->
                params["ride_supplier"] = safeSupplier.toString()
            }
        }

        //request analytics core parameters
        getCorePayloadMap((previousState.statePayload as IPayloadWithCore).corePayload).forEach {
            params[it.key] = it.value
        }

        val pickup =  payload2.corePayload.selectedOriginSuggestion?.serializableFavorite?.name ?: "N/A"
        params.put("origin_favorite_label",pickup)

        val destination =  payload2.corePayload.selectedDestinationSuggestion?.serializableFavorite?.name ?: "N/A"
        params.put("destination_favorite_label",destination)


        // Any stored ride schedule marks the flow as prebook; a null schedule means on_demand.
        val rideSchedule = RepositoriesContainer.getInstance().rideScheduleRepository?.rideSchedule
        if(rideSchedule !=null)
            params.put("flow", "prebook")
        else
            params.put("flow", "on_demand")

        params.put("origin", getOrigin())

        // Proposal fields are added only when the container holds a proposal.
        container?.proposal?.let { ride ->
            params.put("proposal_uuid", ride.proposalUUID.toString())
            val rideType = getProposalRideType(ride, container?.rideSupplier)

            rideType?.let {
                params.put("proposal_ride_type", it)
            }

            params.put("proposal_id", ride.proposalId.toString())

            ride.rideInfo?.pickup?.let {
                params.put("walking_distance", it.walkingDistanceInMeters.toString())
            }

            ride.prescheduledRideId?.let {
                params["prescheduled_recurring_series_id"] = it.toString()
            }
        }

        container?.rideSupplier?.let {
            params["ride_supplier"] = it.name.lowercase()
        }

        // Logging happens inside the builder, so every call emits a log, including calls through
        // the helper.
        AnalyticsLogger2.log(params)

        return params
    }

    /**
     * Positive cents are divided by 100, e.g. 1250 gives 12.5. Zero or negative costs pass through
     * unscaled, e.g. -300 gives -300.0. Null gives 0.0.
     */
    private fun toRideCostValue(cost: Int?): Double {
        return cost?.let {
            BigDecimal.valueOf(it.toDouble().run { if (it.toInt() > 0) div(100) else it.toDouble() }).toDouble()
        } ?: 0.00
    }
}
