/*
 * A process-wide holder of three last-known values; each setter replaces its value whole, and each
 * getter returns it unchanged. Setters copy an incoming collection and turn null into an empty
 * one, so the collection getters never return null.
 */
package via.rider.managers

import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.response.GetRiderConfigurationResponse

/**
 * Keeps, for the whole app, the payment methods last offered by the server, the service-area
 * polygons by id and the last rider configuration, so payment screens can read them without asking
 * again.
 */
class PaymentMethodsManager private constructor() {

    private var methods: List<PaymentMethodInfo> = emptyList()
    private var polygonsById: Map<Int, ManualSelectionPolygon> = emptyMap()
    private var configuration: GetRiderConfigurationResponse? = null

    fun getPaymentMethods(): List<PaymentMethodInfo> = methods

    fun getPolygons(): Map<Int, ManualSelectionPolygon> = polygonsById

    fun getRiderConfiguration(): GetRiderConfigurationResponse? = configuration

    fun setPaymentMethods(paymentMethods: List<PaymentMethodInfo>?) {
        // toList copies, so later changes to the caller's list never reach what getPaymentMethods
        // returns.
        methods = paymentMethods?.toList() ?: emptyList()
    }

    fun setPolygons(polygons: Map<Int, ManualSelectionPolygon>?) {
        polygonsById = polygons?.toMap() ?: emptyMap()
    }

    fun onRiderConfigurationReceived(response: GetRiderConfigurationResponse?) {
        // Unlike the collections, null is stored as is, so getRiderConfiguration may return null.
        configuration = response
    }

    companion object {
        private val instance = PaymentMethodsManager()

        @JvmStatic
        fun getInstance(): PaymentMethodsManager = instance
    }
}
