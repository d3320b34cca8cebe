package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import via.rider.model.payments.PaymentMethodAndTokenContainer;

/**
 * The add-payment-method step of sign-up: the payment methods screen in its add mode, started with the sign-up
 * extras.
 */
public class AddPaymentMethodActivity extends EditPaymentMethodsActivity {

    public static Intent createIntent(Context context, Bundle extras, List<PaymentMethodAndTokenContainer> paymentMethods) {
        return EditPaymentMethodsActivity.createAddPaymentMethodIntent(context, paymentMethods, extras)
                .setClass(context, AddPaymentMethodActivity.class);
    }
}
