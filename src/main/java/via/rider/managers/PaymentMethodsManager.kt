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

    var paymentMethods: List<PaymentMethodInfo> = emptyList()
        private set

    var polygons: Map<Int, ManualSelectionPolygon> = emptyMap()
        private set

    var riderConfiguration: GetRiderConfigurationResponse? = null
        private set

    fun setPaymentMethods(methods: List<PaymentMethodInfo>?) {
        paymentMethods = methods?.toList() ?: emptyList()
    }

    fun setPolygons(polygonsById: Map<Int, ManualSelectionPolygon>?) {
        polygons = polygonsById?.toMap() ?: emptyMap()
    }

    fun onRiderConfigurationReceived(response: GetRiderConfigurationResponse?) {
        riderConfiguration = response
    }

    companion object {
        private val instance = PaymentMethodsManager()

        @JvmStatic
        fun getInstance(): PaymentMethodsManager = instance
    }
}
