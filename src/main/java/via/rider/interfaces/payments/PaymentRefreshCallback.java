package via.rider.interfaces.payments;

/**
 * Asks a payment screen to load its payment methods again.
 */
public interface PaymentRefreshCallback {

    void refresh();
}
