/*
 * Maps a provider type from the server to the shared instance of the provider that handles it,
 * falling back to Braintree.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentProviderType;

public class PaymentProviderFactory {

    @NonNull
    public static PaymentProvider getProvider(PaymentProviderType type) {
        // A null type takes the same Braintree fallback as an unmatched one; a switch on a null
        // enum would otherwise throw NullPointerException.
        if (type == null) return BraintreePaymentProvider.getInstance();

        switch (type) {
            case OPAL_CONNECT:
                return OpalConnectPaymentProvider.getInstance();
            // Both generic types are served by the same wallet provider instance.
            case GENERIC_PAYMENT_PROVIDER:
            case GENERIC_WALLET:
                return GenericWalletPaymentProvider.getInstance();
            case ADYEN:
                return AdyenPaymentProvider.getInstance();
            case CREDIT_GUARD:
                return CreditGuardPaymentProvider.getInstance();
            default:
                return BraintreePaymentProvider.getInstance();
        }
    }
}
