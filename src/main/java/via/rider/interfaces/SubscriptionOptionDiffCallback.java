/*
 * Compares two lists of subscription purchase options for RecyclerView's DiffUtil, and a null list
 * counts as size zero. Items match when their ids are equal. Matched items then have their shown
 * fields compared, where two nulls count as equal. Each result is logged at debug level under the
 * tag SubscriptionOption.
 */
package via.rider.interfaces;

import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;

public class SubscriptionOptionDiffCallback extends DiffUtil.Callback {
    /**
     * Both lists are held by reference as passed and may be null; the size methods guard against
     * null.
     */
    private List<SubscriptionPurchaseOption> oldList;
    private List<SubscriptionPurchaseOption> newList;

    public SubscriptionOptionDiffCallback(List<SubscriptionPurchaseOption> oldList,
                                          List<SubscriptionPurchaseOption> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list reports zero items, so DiffUtil never asks for a position in it.
        if (oldList == null) return 0;
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        if (newList == null) return 0;
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Objects.equals treats two null ids as equal, so two options that both lack an id count
        // as the same item.
        var item = Objects.equals(oldList.get(oldItemPosition).getId(),
                newList.get(newItemPosition).getId());
        Log.d("SubscriptionOption", "id the same = " + item);
        return item;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame accepted, so both positions are
        // in range.
        final SubscriptionPurchaseOption oldSubscription = oldList.get(oldItemPosition);
        final SubscriptionPurchaseOption newSubscription = newList.get(newItemPosition);

        // Every check below uses one pattern: both values are null, or the old value is non-null
        // and equals the new one. Example: an old amount of 500 and a new null gives false,
        // because 500.equals(null) is false. Both null gives true. An old null with a new 500
        // fails both branches and gives false.
        var amountMatch = (oldSubscription.getAmountToPayInCents() == null &&
                newSubscription.getAmountToPayInCents() == null) ||
                (oldSubscription.getAmountToPayInCents() != null &&
                        oldSubscription.getAmountToPayInCents()
                                .equals(newSubscription.getAmountToPayInCents()));
        var optionExplanationMatched = (oldSubscription.getOptionExplanation() == null
                && newSubscription.getOptionExplanation() == null) ||
                (oldSubscription.getOptionExplanation() != null
                        && oldSubscription.getOptionExplanation()
                        .equals(newSubscription.getOptionExplanation()));

        var oldOptionBody = oldSubscription.getOptionBody() == null &&
                newSubscription.getOptionBody() == null;
        var optionBodyMatched = oldOptionBody ||
                (oldSubscription.getOptionBody() != null
                        && oldSubscription.getOptionBody()
                        .equals(newSubscription.getOptionBody()));

        var oldOptionBodyNew = oldSubscription.getOptionBodyNew() == null &&
                newSubscription.getOptionBodyNew() == null;
        var optionBodyNewMatched = oldOptionBodyNew ||
                (oldSubscription.getOptionBodyNew() != null
                        && oldSubscription.getOptionBodyNew()
                        .equals(newSubscription.getOptionBodyNew()));

        // The same null-safe comparison is applied to the tax flag, then to currency, color and
        // header image URL.
        var orEquals = oldSubscription.getIncludesTax() == null &&
                newSubscription.getIncludesTax() == null;
        var matched = orEquals ||
                (oldSubscription.getIncludesTax() != null &&
                        oldSubscription.getIncludesTax()
                                .equals(newSubscription.getIncludesTax()));
        var currencyMatched = (oldSubscription.getCurrency() == null &&
                newSubscription.getCurrency() == null) ||
                (oldSubscription.getCurrency() != null &&
                        oldSubscription.getCurrency()
                                .equals(newSubscription.getCurrency()));

        var orEquals1 = oldSubscription.getColor() == null &&
                newSubscription.getColor() == null;
        var matched1 = orEquals1 ||
                (oldSubscription.getColor() != null &&
                oldSubscription.getColor().equals(newSubscription.getColor()));

        var orEquals2 = oldSubscription.getHeaderImageUrl() == null &&
                newSubscription.getHeaderImageUrl() == null;
        var matched2 = orEquals2 ||
                (oldSubscription.getHeaderImageUrl() != null &&
                oldSubscription.getHeaderImageUrl().equals(newSubscription.getHeaderImageUrl()));

        // All eight fields must match, and any single difference makes DiffUtil treat the item as
        // changed.
        var contentsSame = amountMatch
                && optionExplanationMatched
                && optionBodyNewMatched
                && optionBodyMatched
                && matched
                && currencyMatched
                && matched1
                && matched2;
        Log.d("SubscriptionOption", "content the same = " + contentsSame);
        return contentsSame;
    }
}
