package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import maacom.saptco.R;
import via.rider.model.payments.PaymentMethodAndTokenContainer;

/**
 * The ride-pass screen: shows how many payment methods the pass can be bought with.
 */
public class ViaPassActivity extends ToolbarActivity {

    private static final String EXTRA_PAYMENT_METHODS_COUNT = "via.rider.activities.ViaPassActivity.EXTRA_PAYMENT_METHODS_COUNT";

    public static Intent createIntent(Context context, List<PaymentMethodAndTokenContainer> paymentMethods) {
        return new Intent(context, ViaPassActivity.class)
                .putExtra(EXTRA_PAYMENT_METHODS_COUNT, paymentMethods == null ? 0 : paymentMethods.size());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_via_pass;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getTitleKey() {
        return "via.rider.repository.VIAPASS_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = getIntent().getIntExtra(EXTRA_PAYMENT_METHODS_COUNT, 0);
        ((TextView) findViewById(R.id.tvScreenSubTitle)).setText(
                getResources().getQuantityString(R.plurals.via_pass_payment_methods, count, count));
    }
}
