/*
 * Lists the ride passes on offer and buys the chosen one. onCreate fills the subtitle from the
 * payment-method count passed by createIntent, attaches OptionsAdapter and fetches the account,
 * whose purchase options go into the adapter. setOptions then preselects the option named by the
 * deeplink extra. Row taps and that preselection both go through onSubscriptionOptionSelected,
 * which keeps the single selection in selected, and purchase sends it.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import maacom.saptco.R;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.request.PurchaseSubscriptionRequest;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.interfaces.SubscriptionOptionDiffCallback;
import via.rider.interfaces.SubscriptionOptionListener;
import via.rider.model.payments.PaymentMethodAndTokenContainer;
import via.rider.util.DeeplinkIntentResolver;

/**
 * The ride-pass screen: the passes the server offers (the deeplink's one chosen first), bought with the rider's
 * default payment method; it also shows how many payment methods the pass can be bought with.
 */
public class ViaPassActivity extends ToolbarActivity implements SubscriptionOptionListener {

    private final OptionsAdapter adapter = new OptionsAdapter();
    private SubscriptionPurchaseOption selected;

    private static final String EXTRA_PAYMENT_METHODS_COUNT = "via.rider.activities.ViaPassActivity.EXTRA_PAYMENT_METHODS_COUNT";

    /**
     * Only the size of the list travels in the intent, and a null list counts as 0.
     */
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
        // count is passed twice: once to choose the plural form and once as its format argument.
        int count = getIntent().getIntExtra(EXTRA_PAYMENT_METHODS_COUNT, 0);
        ((TextView) findViewById(R.id.tvScreenSubTitle)).setText(
                getResources().getQuantityString(R.plurals.via_pass_payment_methods, count, count));
        RecyclerView list = findViewById(R.id.rvSubscriptionOptions);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.btnBuyPass).setOnClickListener(v -> purchase());
        fetchAccount(response -> adapter.setOptions(response.getSubscriptionPurchaseOptions()), error -> showErrorDialog(error, null),
                new RequestFailureInvestigation(ViaPassActivity.class, "onCreate"));
    }

    @Override
    public void onSubscriptionOptionSelected(SubscriptionPurchaseOption subscription, Integer position, boolean isUserSelect) {
        selected = subscription;
        // A full rebind is needed because both the newly checked row and the previously checked
        // row change.
        adapter.notifyDataSetChanged();
    }

    private void purchase() {
        // Nothing is bought until a row has been chosen, either by a tap or by the deeplink
        // preselection.
        if (selected == null) return;
        new PurchaseSubscriptionRequest(getCredentialsOrExit(), getCityId2(), selected.getId(), getClientInfo(), response -> {
            setResult(RESULT_OK);
            finish();
        }, error -> showErrorDialog(error, null)).send();
    }

    private class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<SubscriptionPurchaseOption> options;

        void setOptions(List<SubscriptionPurchaseOption> newOptions) {
            // The diff runs against the previous list before it is replaced, so rows change from
            // the old list to the new one; the first call compares against null.
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new SubscriptionOptionDiffCallback(options, newOptions));
            options = newOptions;
            diff.dispatchUpdatesTo(this);
            // The deeplink id is compared as text with each option's id, so id 42 matches "42". A
            // missing extra matches nothing, and if several options match, the last one ends up
            // selected. This runs on every setOptions, so a reload selects it again.
            String preselected = getIntent().getStringExtra(DeeplinkIntentResolver.EXTRA_PURCHASE_SUBSCRIPTION_ID);
            for (int i = 0; i < getItemCount(); i++) {
                if (String.valueOf(options.get(i).getId()).equals(preselected)) onSubscriptionOptionSelected(options.get(i), i, false);
            }
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass. The platform
            // single-choice row is a CheckedTextView, which onBindViewHolder relies on when it
            // casts itemView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SubscriptionPurchaseOption option = options.get(position);
            CheckedTextView row = (CheckedTextView) holder.itemView;
            // Cents become units with two decimals in US number format whatever the device locale,
            // so 1250 with currency EUR shows as "..., 12.50 EUR".
            row.setText(String.format(Locale.US, "%s, %.2f %s", option.getOptionExplanation(), option.getAmountToPayInCents() / 100.0, option.getCurrency()));
            // Options are compared by reference, so a row is checked only when it holds the very
            // object stored in selected.
            row.setChecked(option == selected);
            // The position is read when the row is clicked, not when it is bound, so it stays
            // right after rows move.
            row.setOnClickListener(v -> onSubscriptionOptionSelected(option, holder.getBindingAdapterPosition(), true));
        }
    }
}
