package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import io.reactivex.Single;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.model.payments.PaymentClientData;
import via.rider.model.payments.PaymentMethodAndTokenContainer;

/**
 * The add-payment-method step of sign-up: the payment methods screen in its add mode, started with the sign-up
 * extras. The rider has no account yet: the method is resolved without credentials and the account is created
 * with it (the rider's info from the extras, with the code), then sign-up ends as it does without this step.
 */
public class AddPaymentMethodActivity extends EditPaymentMethodsActivity {

    public static Intent createIntent(Context context, Bundle extras, List<PaymentMethodAndTokenContainer> paymentMethods) {
        return EditPaymentMethodsActivity.createAddPaymentMethodIntent(context, paymentMethods, extras)
                .setClass(context, AddPaymentMethodActivity.class);
    }

    /** The rider has no credentials yet: this step's requests go without them, as sign-up's own do. */
    @Override
    public WhoAmI getCredentialsOrExit() {
        return credentialsRepository.getCredentials().orElse(null);
    }

    @Override
    protected Single<PaymentMethodForInit> getPaymentMethodForInit(PaymentMethodInfo paymentMethod, CreditCardDetails2 selectedCardDetails,
                                                                   String paymentMethodNonceValue, String correlationId,
                                                                   boolean shouldGoToLoginIfNeeded, Long startTimestamp,
                                                                   ViewableCardDetails cardDetailsFromNonce, boolean isAddingPayment,
                                                                   PaymentClientData paymentClientData) {
        return super.getPaymentMethodForInit(paymentMethod, selectedCardDetails, paymentMethodNonceValue, correlationId,
                false, startTimestamp, cardDetailsFromNonce, isAddingPayment, paymentClientData);
    }

    @Override
    protected void sendAddCreditCardRequest(PaymentMethodInfo selectedPaymentMethodInfo, PaymentMethodForInit initPaymentMethodReturnObj) {
        RiderInfo riderInfo = (RiderInfo) getIntent().getSerializableExtra(EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT);
        riderInfo.setPaymentMethodForInit(initPaymentMethodReturnObj);
        new CreateAccountRequest(riderInfo, getClientInfo(), getCityId2(), null,
                response -> EnterVerificationCodeActivity.openMapAfterSignUp(this, response),
                error -> handleAddCardError("", initPaymentMethodReturnObj, selectedPaymentMethodInfo, error),
                getSignUpTypeOrDefault()).send();
    }
}
