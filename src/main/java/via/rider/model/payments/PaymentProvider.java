/*
 * Declares what a payment backend offers PaymentMethodActivity: payment strings and nonces, 3D
 * Secure verification, whether a method type can be added, and how payments are identified. Most
 * methods return an RxJava Single and receive the server's PaymentClientDataResult as a Single, so
 * an implementation can wait for it before starting its flow; BraintreePaymentProvider is one
 * implementation.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Single;

import java.util.Optional;

import via.rider.activities.PaymentMethodActivity;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentClientDataResult;
import via.rider.frontend.entity.payment.PaymentData;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;

public interface PaymentProvider {

    /**
     * Tells how a payment method is identified; BraintreePaymentProvider reports NONCE for card
     * and PayPal and NONE for the rest.
     */
    enum PaymentIdType {
        CREDIT_CARD,
        NONCE,
        VISIBLE_DATA,
        NONE
    }

    Single<String> getPaymentString(PaymentMethodActivity paymentMethodActivity, PaymentMethodType paymentMethodType,
                                    CreditCardDetails2 creditCardDetails, PaymentClientData paymentClientDataRequest,
                                    Single<PaymentClientDataResult> paymentClientDataResultObservable);

    /**
     * Takes the client data directly, and it may be null; BraintreePaymentProvider wraps it in an
     * Optional and delegates to checkCanAddPaymentMethod.
     */
    Single<Boolean> canAddPaymentMethod(PaymentMethodActivity activity, PaymentMethodType paymentMethodType, @Nullable PaymentClientDataResult paymentClientDataResultOptional);

    Single<String> verifyWith3ds(PaymentMethodActivity activity, String nonce, ThreeDsAnalyticsLogger three,
                                 Single<PaymentClientDataResult> paymentClientDataResultObservable, boolean checkRide);

    Single<PaymentData> createPaymentData(PaymentMethodActivity activity, String paymentString);

    Single<Boolean> checkCanAddPaymentMethod(PaymentMethodActivity activity, PaymentMethodType paymentMethodType,
                                             Single<Optional<PaymentClientDataResult>> paymentClientDataResultObservable);

    PaymentIdType getPaymentIdType(PaymentMethodType paymentType);

    boolean usesNonce(@NonNull PaymentMethodType paymentMethodType);

    Single<String> requestPaymentNonce(PaymentMethodActivity paymentMethodActivity, PaymentRequest paymentRequest,
                                       PaymentMethodType paymentMethodType, Single<PaymentClientDataResult> paymentClientDataObservable);

    PaymentProviderType getProviderType();

    Single<Boolean> checkGooglePayAvailable(Single<PaymentClientDataResult> paymentClientDataObservable);

    Single<EncryptedCardDetails> getEncryptedCardDetails(PaymentMethodActivity activity, CreditCardDetails2 creditCardDetails, Single<PaymentClientDataResult> paymentClientDataObservable);
}
