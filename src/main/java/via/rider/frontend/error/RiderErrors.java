/*
 * A static, non-instantiable holder fills the shared APIErrorParser registry with one constructor
 * per error key, plus a transport-error factory. Every exception class in this package reaches the
 * parser only through registerAll, so it must run before error answers are parsed. Otherwise a key
 * arrives with no class registered for it.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIErrorParser;

/**
 * Registers, once, the rider server's error kinds with {@link APIErrorParser}: the "error_type"
 * of an error answer is the simple name of the class below (e.g. {"error_type": "AuthError"}).
 * Transport failures become {@link TException}.
 */
public final class RiderErrors {

    /**
     * Guarded by the class lock through the synchronized registerAll. It starts false and only
     * ever becomes true, so the registrations below run at most once per process.
     */
    private static boolean registered;

    /**
     * Private so the class is never instantiated; only the static method is used.
     */
    private RiderErrors() {
    }

    /**
     * Calling it again is harmless: because the check and the set happen under the same lock,
     * concurrent callers wait, and every caller after the first returns at once.
     */
    public static synchronized void registerAll() {
        if (registered) return;
        // The flag is set before the calls below, so any later caller skips them whatever they do.
        registered = true;
        // Transport failures get their own factory, separate from the keyed errors, and that
        // factory also produces TException.
        APIErrorParser.registerTransportError(TException::new);
        // Matching uses the string literal, not the class name, so renaming a class leaves its key
        // as written here. For example, an answer with error_type "PaymentError" is matched only
        // because the literal on that line reads "PaymentError".
        APIErrorParser.register("AccountExistsError", AccountExistsError::new);
        APIErrorParser.register("AccountInactiveError", AccountInactiveError::new);
        APIErrorParser.register("AirportServiceInactive", AirportServiceInactive::new);
        APIErrorParser.register("AuthError", AuthError::new);
        APIErrorParser.register("CannotUpdateCreditCardError", CannotUpdateCreditCardError::new);
        APIErrorParser.register("CantProposalSmallVanWithCommuterBenefitsError", CantProposalSmallVanWithCommuterBenefitsError::new);
        APIErrorParser.register("ContactDataInvalid", ContactDataInvalid::new);
        APIErrorParser.register("CouldNotGetRiderCurrentRideRouteError", CouldNotGetRiderCurrentRideRouteError::new);
        APIErrorParser.register("CreditCardInvalid", CreditCardInvalid::new);
        APIErrorParser.register("DoubleBookingError", DoubleBookingError::new);
        APIErrorParser.register("EmailVerificationError", EmailVerificationError::new);
        APIErrorParser.register("InvalidPersona", InvalidPersona::new);
        APIErrorParser.register("InvalidTimeError", InvalidTimeError::new);
        APIErrorParser.register("NoAlternativeCreditCardError", NoAlternativeCreditCardError::new);
        APIErrorParser.register("OriginDestinationInDifferentAirports", OriginDestinationInDifferentAirports::new);
        APIErrorParser.register("OriginDestinationInSameAirport", OriginDestinationInSameAirport::new);
        APIErrorParser.register("OriginInvalid", OriginInvalid::new);
        APIErrorParser.register("PaymentError", PaymentError::new);
        APIErrorParser.register("PaymentMethodNotSupported", PaymentMethodNotSupported::new);
        APIErrorParser.register("PhoneVerificationGeneralError", PhoneVerificationGeneralError::new);
        APIErrorParser.register("PrescheduledRideError", PrescheduledRideError::new);
        APIErrorParser.register("PrescheduledRideOverbookingError", PrescheduledRideOverbookingError::new);
        APIErrorParser.register("PrescheduledRideStatusError", PrescheduledRideStatusError::new);
        APIErrorParser.register("PrescheduledRideTimeslotError", PrescheduledRideTimeslotError::new);
        APIErrorParser.register("ProposalAcceptanceRefused", ProposalAcceptanceRefused::new);
        APIErrorParser.register("RideRequestRefused", RideRequestRefused::new);
        APIErrorParser.register("RiderMissingCPFError", RiderMissingCPFError::new);
        APIErrorParser.register("ServiceInactiveError", ServiceInactiveError::new);
        APIErrorParser.register("SubscriptionRequiredError", SubscriptionRequiredError::new);
        APIErrorParser.register("SuspiciousEmail", SuspiciousEmail::new);
        // TException is registered twice, as the transport-error factory and under the key
        // "TException", so the server can also name it explicitly.
        APIErrorParser.register("TException", TException::new);
        APIErrorParser.register("TouristMissingCPFError", TouristMissingCPFError::new);
        APIErrorParser.register("UnsupportedAppVersion", UnsupportedAppVersion::new);
        APIErrorParser.register("VoucherCodeError", VoucherCodeError::new);
    }
}
