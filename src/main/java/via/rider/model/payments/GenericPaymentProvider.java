package via.rider.model.payments;

/**
 * The generic payment provider: the name under which the generic wallet provider keeps its single
 * instance (see {@link GenericWalletPaymentProvider#getInstance()}); it behaves as that provider.
 */
public class GenericPaymentProvider extends GenericWalletPaymentProvider {
}
