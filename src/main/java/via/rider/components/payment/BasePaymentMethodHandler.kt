/*
 * Keeps the entered values in dynamicInputFields, holding only non-empty ones. It checks them
 * against the server's dynamicFields entries, each read as a map with a key and a required flag.
 * setFieldValue is the only path that notifies the listener; the init methods clear the map
 * without calling it. The wallet methods reuse the generic ones unchanged.
 */
package via.rider.components.payment

import android.content.Context
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.infra.interfaces.ActionCallback

/**
 * Holds a generic payment method and the values the rider enters into its dynamic fields. Each
 * change tells the listener whether every required field now has a value, so the screen can enable
 * its save button; [getUpdatedPaymentMethodInfo] gives the method to submit.
 */
open class BasePaymentMethodHandler(val context: Context?, val paymentMethodInfo: PaymentMethodInfo?) {

    /** The entered values by field key. */
    var dynamicInputFields: MutableMap<String, String> = LinkedHashMap()

    private var genericFieldsChangeListener: ActionCallback<Boolean>? = null

    fun setGenericFieldsChangeListener(listener: ActionCallback<Boolean>?) {
        genericFieldsChangeListener = listener
    }

    /** Stores (or, for an empty value, clears) one field's value and reports whether all are filled. */
    fun setFieldValue(key: String, value: String?) {
        // Dropping empty values keeps blanks out of the map, so a key that is present means a
        // value was entered.
        if (value.isNullOrEmpty()) dynamicInputFields.remove(key) else dynamicInputFields[key] = value
        genericFieldsChangeListener?.call(areRequiredFieldsFilled())
    }

    /** True when each dynamic field that the server marks as required has a value. */
    fun areRequiredFieldsFilled(): Boolean =
        paymentMethodInfo?.dynamicFields.orEmpty().all { field ->
            val key = field["key"] as? String ?: return@all true
            // An entry without a String key counts as met; required must be the Boolean true, so
            // any other value, such as the string "true", leaves the field optional.
            field["required"] != true || !dynamicInputFields[key].isNullOrEmpty()
        }

    /** Starts the fields anew: the values entered before are dropped. */
    fun initGenericInput() {
        dynamicInputFields.clear()
    }

    fun isGenericInputValid(): Boolean = areRequiredFieldsFilled()

    /** A wallet's fields are generic fields. */
    fun initWalletInput() = initGenericInput()

    fun isWalletInputValid(): Boolean = isGenericInputValid()

    /** The method with the entered values attached, or null when there is none. */
    open fun getUpdatedPaymentMethodInfo(): PaymentMethodInfo? =
        paymentMethodInfo?.also { it.dynamicInputFields = LinkedHashMap(dynamicInputFields) }
}
