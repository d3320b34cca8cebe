/*
 * Receives a selected subscription option with its position and an isUserSelect flag.
 */
package via.rider.interfaces;

import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;

public interface SubscriptionOptionListener {
    void onSubscriptionOptionSelected(SubscriptionPurchaseOption subscription,
                                      Integer position, boolean isUserSelect);
}
