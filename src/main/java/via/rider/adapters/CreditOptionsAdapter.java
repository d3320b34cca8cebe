/*
 * Shows each credit package as a single TextView built in code, with both prices formatted by
 * format from cents and the package's currency code. Rows are disabled and ignore taps while
 * purchaseEnabled is false, and setPurchaseEnabled rebinds all rows so the change shows at once. A
 * tap records its position as selected and calls the listener. It does not rebind, so the selected
 * state drawn on the rows changes only at the next bind.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import via.rider.frontend.entity.purchase.CreditPurchaseOption;

/**
 * The ride-credit packages on sale, one row each: "pay X, get Y". Tapping a row tells the listener
 * which option it was, but only while purchases are enabled (a business profile cannot buy).
 */
public class CreditOptionsAdapter extends RecyclerView.Adapter<CreditOptionsAdapter.OptionHolder> {

    /** Hears the rider tap a package. */
    public interface CreditOptionClickListener {
        void onOptionClicked(CreditPurchaseOption credit, int position);
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView text;

        OptionHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final Context context;
    private final List<CreditPurchaseOption> options;
    @Nullable
    private final CreditOptionClickListener listener;
    /**
     * Position drawn as selected; taps update it and getSelectedPosition reads it back. A value
     * outside the list selects no row.
     */
    private int selectedPosition;
    private boolean purchaseEnabled;

    public CreditOptionsAdapter(Context context, @Nullable List<CreditPurchaseOption> options,
                                @Nullable CreditOptionClickListener listener, int selectedPosition, boolean purchaseEnabled) {
        this.context = context;
        // Copied, so later changes to the caller's list do not reach the adapter; null gives an
        // empty list.
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.purchaseEnabled = purchaseEnabled;
    }

    public void setPurchaseEnabled(boolean purchaseEnabled) {
        this.purchaseEnabled = purchaseEnabled;
        notifyDataSetChanged();
    }

    public boolean isPurchaseEnabled() {
        return purchaseEnabled;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new OptionHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        CreditPurchaseOption option = options.get(position);
        // E.g. 1000 and 1200 cents in USD read "Pay $10.00, get $12.00" in a US locale; the symbol
        // comes from the default locale.
        holder.text.setText(String.format(Locale.getDefault(), "Pay %s, get %s",
                format(option.getAmountToPayInCents(), option.getCurrency()),
                format(option.getAmountGrantedInCents(), option.getCurrency())));
        holder.text.setEnabled(purchaseEnabled);
        holder.text.setSelected(position == selectedPosition);
        holder.text.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so a row that has moved
            // reports its current index; NO_POSITION means the row is leaving the list.
            int at = holder.getAdapterPosition();
            if (!purchaseEnabled || at == RecyclerView.NO_POSITION) return;
            selectedPosition = at;
            if (listener != null) listener.onOptionClicked(options.get(at), at);
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /** Cents shown in the currency's symbol, e.g. 1000 USD is "$10.00"; an unknown code is shown before the amount. */
    static String format(int cents, @Nullable String currencyCode) {
        String symbol = "";
        if (currencyCode != null) {
            try {
                symbol = Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
            } catch (IllegalArgumentException e) {
                symbol = currencyCode + " ";
            }
        }
        return symbol + String.format(Locale.ROOT, "%.2f", cents / 100.0);
    }
}
