/*
 * Builds the map of rider and ride details that SupportActionsController attaches to a chat
 * conversation. Values come from the repositories and the account response. Each key comes from
 * EnrichmentKey.description, which combines a field name from the chat configuration's enrichment
 * fields, or a fixed fallback, with a requester, system or ticket field prefix.
 * buildEnrichmentData returns an empty map when there is no rider profile, and a possibly partial
 * map if a lookup throws.
 */
package via.rider.controllers.chat

import java.util.HashMap
import java.util.Locale

import via.rider.ViaRiderApplication
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.rider.configurations.EnrichmentFields
import via.rider.infra.logging.ViaLogger
import via.rider.managers.KioskModeManager
import via.rider.repository.repository.RepositoriesContainer

class EnrichmentDataController {

    companion object {
        private val logger = ViaLogger.getLogger(EnrichmentDataController::class.java)

        private fun getCityIdString() = RepositoriesContainer.getInstance().cityRepository.city.cityId.toString()

        /**
         * Missing ride details or a missing driver id become "-1".
         */
        private fun getDriverIdString(rideDetails: RideDetails?) = "" + (rideDetails?.rideInfo?.driverId ?: -1)

        private fun getEmail(contactDetails: ContactDetails): String = contactDetails.email.orEmpty()

        /**
         * Joins the parts with one space, so "First" and "Last" give "First Last".
         */
        private fun getFullName(name: PersonName) = "${name.firstName} ${name.lastName}"

        private fun getPhoneNumber(contactDetails: ContactDetails): String = contactDetails.phoneDetails?.e164Format.orEmpty()

        private fun getRideIdString(rideDetails: RideDetails?) = "" + (rideDetails?.rideId ?: -1)

        private fun getRiderIdString() =
            RepositoriesContainer.getInstance().credentialsRepository.riderId.toString()

        /**
         * For city 12 and app name "Rider", this gives "city_id_12,rider,app_name_rider_rider";
         * only the app tag is lowercased, using Locale.US.
         */
        private fun buildTags(): String {
            val city = "city_id_${RepositoriesContainer.getInstance().cityRepository.city.cityId}"
            val app = "app_name_rider_${KioskModeManager.getAppName()}".lowercase(Locale.US)

            return listOf(city, "rider", app).joinToString(",")
        }

        @JvmStatic
        fun buildEnrichmentData(): HashMap<String, Any> {
            val enrichmentData = hashMapOf<String, Any>()
            try {
                val user = ViaRiderApplication.getInstance().responseManager2.accountResponse?.riderAccount?.riderProfile

                if (user == null) {
                    logger.warning("Unable to add enrichment data because our rider user is null")
                    return enrichmentData
                }

                val rideDetails = RepositoriesContainer.getInstance().rideDetailsRepository.rideDetails

                enrichmentData.apply {
                    put(EnrichmentKey.FULL_NAME.description, getFullName(user.name))
                    put(EnrichmentKey.RIDER_EMAIL.description, getEmail(user.contact))
                    put(EnrichmentKey.TAGS.description, buildTags())
                    put(EnrichmentKey.RIDE_ID.description, getRideIdString(rideDetails))
                    put(EnrichmentKey.RIDER_ID.description, getRiderIdString())
                    put(EnrichmentKey.RIDER_PHONE.description, getPhoneNumber(user.contact))
                    put(EnrichmentKey.CITY_ID.description, getCityIdString())
                    put(EnrichmentKey.DRIVER_ID.description, getDriverIdString(rideDetails))
                }
            } catch (e: Exception) {
                logger.error("Failed to getEnrichmentData", e)
            }
            return enrichmentData
        }
    }

    /**
     * Each constant resolves its key name from the chat configuration on every access, so
     * configuration changes affect later builds.
     */
    enum class EnrichmentKey(key: String) {
        FULL_NAME("full_name"),
        RIDER_EMAIL("rider_email"),
        TAGS("tags"),
        RIDE_ID("ride_id"),
        RIDER_ID("rider_id"),
        RIDER_PHONE("rider_phone"),
        CITY_ID("city_id"),
        DRIVER_ID("driver_id");

        /**
         * A null at any step of the configuration chain yields null fields, so every key falls
         * back to its fixed default below.
         */
        private fun resolveValue(): String {
            val enrichmentFields: EnrichmentFields? = RepositoriesContainer.getInstance()
                .riderConfigurationRepository.appConfigurationMap
                ?.chatConfigurationMetadata
                ?.enrichmentFields

            return when (this) {
                FULL_NAME -> fullNameOrDefault(enrichmentFields)
                RIDER_EMAIL -> riderEmailOrDefault(enrichmentFields)
                TAGS -> tagsOrDefault(enrichmentFields)
                RIDE_ID -> rideIdOrDefault(enrichmentFields)
                RIDER_ID -> riderIdOrDefault(enrichmentFields)
                RIDER_PHONE -> riderPhoneOrDefault(enrichmentFields)
                CITY_ID -> cityIdOrDefault(enrichmentFields)
                DRIVER_ID -> driverIdOrDefault(enrichmentFields)
            }
        }

        private fun fullNameOrDefault(fields: EnrichmentFields?) = fields?.fullName ?: "name"

        private fun riderEmailOrDefault(fields: EnrichmentFields?) = fields?.riderEmail ?: "email"

        private fun tagsOrDefault(fields: EnrichmentFields?) = fields?.tags ?: "tags"

        /**
         * When the configuration omits a field, these fallback strings are used unchanged as the
         * ticket field name.
         */
        private fun rideIdOrDefault(fields: EnrichmentFields?) = fields?.rideId ?: "360002271671"

        private fun riderIdOrDefault(fields: EnrichmentFields?) = fields?.riderId ?: "360002252972"

        private fun riderPhoneOrDefault(fields: EnrichmentFields?) = fields?.riderPhone ?: "360006413632"

        private fun cityIdOrDefault(fields: EnrichmentFields?) = fields?.cityId ?: "360006230071"

        private fun driverIdOrDefault(fields: EnrichmentFields?) = fields?.driverId ?: "360007449491"

        /**
         * With no configuration, FULL_NAME gives "dataCapture.systemField.requester.name", TAGS
         * gives "dataCapture.systemField.tags", and RIDE_ID gives "dataCapture.ticketField."
         * followed by its fallback.
         */
        val description: String
            get() {
                return when (this) {
                    FULL_NAME, RIDER_EMAIL -> "dataCapture.systemField.requester.${resolveValue()}"
                    TAGS -> "dataCapture.systemField.${resolveValue()}"
                    else -> "dataCapture.ticketField.${resolveValue()}"
                }
            }
    }
}
