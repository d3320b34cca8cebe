/*
 * Declares the rider server's calls for Retrofit, which builds the implementation and turns each
 * method into an unsent Call whose body is converted on the way out and whose answer is converted
 * to the declared response type. Every path starts with a slash, so Retrofit resolves it from the
 * host root of the base URL and drops any path that the base URL has. Nothing is sent until the
 * caller executes or enqueues the Call, and each Call runs only once. The last method posts a
 * form, not JSON, to a full URL given with each call.
 */
package via.rider.frontend;

import via.rider.frontend.request.body.SetTipRequestBody;
import via.rider.frontend.request.body.RateRideRequestBody;
import via.rider.frontend.response.RateRideResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.RideHistoryResponse;
import via.rider.frontend.request.UpdateRiderConsentRequest;
import via.rider.frontend.response.UpdateRiderConsentResponse;
import via.rider.frontend.request.body.BaseRequestBody;
import via.rider.frontend.request.body.PaymentClientDataRequest;
import via.rider.frontend.request.body.payment.AddPaymentMethodRequestBody;
import via.rider.frontend.request.body.payment.MakePurchaseRequestBody;
import via.rider.frontend.request.body.payment.SetAutoRefillRequestBody;
import via.rider.frontend.request.body.payment.UpdatePaymentMethodRequestBody;
import via.rider.frontend.request.body.payment.WebVerificationDetailsRequestBody;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.PaymentClientDataResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.frontend.response.WebVerificationResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;
import via.rider.frontend.request.body.MultilegProposalRequestBody;
import via.rider.frontend.request.body.SendAppEventRequestBody;
import via.rider.frontend.request.body.account.AccountRequestBody;
import via.rider.frontend.response.MultilegProposalResponse;
import via.rider.frontend.response.SendAppEventResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.frontend.response.account.DeleteAccountResponse;
import via.rider.frontend.request.body.account.ChangePasswordRequestBody;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.frontend.response.LogoutResponse;
import via.rider.frontend.request.body.concessions.ConcessionsRiderRequestBody;
import via.rider.frontend.request.body.concessions.SetConcessionRequestBody;
import via.rider.frontend.response.concessions.GetConcessionsResponse;
import via.rider.frontend.response.concessions.SetConcessionResponse;
import via.rider.frontend.request.tickets.body.AddExistingTicketRequestBody;
import via.rider.frontend.request.tickets.body.PurchaseTicketsRequestBody;
import via.rider.frontend.request.tickets.body.RiderRequestBody;
import via.rider.frontend.response.tickets.AddExistingTicketResponse;
import via.rider.frontend.response.tickets.GetTicketsResponse;
import via.rider.frontend.response.tickets.PurchaseTicketsResponse;
import via.rider.frontend.request.body.account.GetAccountRequestBody;
import via.rider.frontend.request.body.account.CreateAccountRequestBody;
import via.rider.frontend.request.body.account.LoginRequestBody;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.request.body.account.CheckNewAccountValidRequestBody;
import via.rider.frontend.request.body.account.SendVerificationRequestBody;
import via.rider.frontend.request.body.account.PhoneValidationRequestBody;
import via.rider.frontend.request.body.account.UpdateProfileRequestBody;
import via.rider.frontend.request.body.account.PersonaRequestBody;
import via.rider.frontend.request.body.account.PersonaIdRequestBody;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.request.body.GetCityRequestBody;
import via.rider.frontend.request.body.RiderConfigurationRequestBody;
import via.rider.frontend.request.body.FeatureTogglesRequestBody;
import via.rider.frontend.request.body.ShareConfigurationsRequestBody;
import via.rider.frontend.request.body.CancelPrescheduledRecurringSeriesRideRequestBody;
import via.rider.frontend.request.body.GetLineInfoRequestBody;
import via.rider.frontend.request.body.PoiRequestBody;
import via.rider.frontend.request.body.GetPrescheduledTimeslotsReq;
import via.rider.frontend.request.body.PublicTransportTimetableRequestBody;
import via.rider.frontend.request.body.ServiceAreaReq;
import via.rider.frontend.request.body.ManualSelectionWhitelistsRequestBody;
import via.rider.frontend.request.body.PlusOneTypesRequestBody;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.GetLineInfoResponse;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.response.TravelReasonResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.frontend.request.body.PrescheduledRideRequestBody;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.request.body.ProposalRequestBody;
import via.rider.frontend.request.body.AcceptProposalRequestBody;
import via.rider.frontend.request.body.CancelRideRequestBody;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.frontend.request.body.GetRouteRequestBody;
import via.rider.frontend.response.GetRouteResponse;
import via.rider.frontend.request.body.HeartBeatRequestBody;
import via.rider.frontend.response.HeartBeatResponse;

/**
 * The rider server. Every call is a POST of a JSON body (the common fields of BaseRequestBody plus
 * its own) to "/&lt;resource&gt;/&lt;sub-resource&gt;/&lt;verb&gt;", answered by a JSON response
 * or, when refused, by the error JSON that APIErrorParser reads.
 */
public interface ViaApi {

    /**
     * Sends only the common account body; logout, the support action list and the email
     * verification resend post the same type.
     */
    @POST("/account/rider/delete")
    Call<DeleteAccountResponse> deleteAccount(@Body AccountRequestBody body);

    @POST("/promo_code/redeem")
    Call<via.rider.frontend.request.RedeemPromoCodeResponse> redeemPromoCode(@Body via.rider.frontend.request.RedeemPromoCodeRequest.Body body);

    @POST("/support/actions/list")
    Call<GetSupportActionsListResponse> getSupportActionsList(@Body AccountRequestBody body);

    /**
     * Logout takes the same body type as account deletion and gets its own response type.
     */
    @POST("/account/rider/logout")
    Call<LogoutResponse> logout(@Body AccountRequestBody body);

    @POST("/account/rider/password/change")
    Call<ChangePasswordResponse> changePassword(@Body ChangePasswordRequestBody body);

    /**
     * Creating this Call sends no event; it must still be executed or enqueued, like every call
     * here.
     */
    @POST("/app/event/send")
    Call<SendAppEventResponse> sendAppEvent(@Body SendAppEventRequestBody body);

    /**
     * Multileg routes have their own body and response, separate from the single-ride proposal
     * call further down.
     */
    @POST("/trip/multileg/get")
    Call<MultilegProposalResponse> getMultilegRoute(@Body MultilegProposalRequestBody body);

    /**
     * Ticket listing posts a RiderRequestBody from the tickets request package, not the account or
     * base body that other calls use.
     */
    @POST("/tickets/get")
    Call<GetTicketsResponse> getTickets(@Body RiderRequestBody body);

    /**
     * Adding a ticket the rider already holds takes AddExistingTicketRequestBody, a different type
     * from the purchase body below.
     */
    @POST("/tickets/existing/add")
    Call<AddExistingTicketResponse> addExistingTicket(@Body AddExistingTicketRequestBody body);

    @POST("/tickets/purchase")
    Call<PurchaseTicketsResponse> purchaseTickets(@Body PurchaseTicketsRequestBody body);

    /**
     * Reading concessions uses ConcessionsRiderRequestBody, while setting one uses
     * SetConcessionRequestBody; both paths sit under /account/rider/concessions.
     */
    @POST("/account/rider/concessions/get")
    Call<GetConcessionsResponse> getConcessions(@Body ConcessionsRiderRequestBody body);

    @POST("/account/rider/concessions/set")
    Call<SetConcessionResponse> setConcession(@Body SetConcessionRequestBody body);

    @POST("/account/rider/get")
    Call<GetAccountResponse> getAccount(@Body GetAccountRequestBody body);

    /**
     * Per WhoAmI, both sign-up and login yield the session token, but their request and response
     * types differ.
     */
    @POST("/account/rider/create")
    Call<CreateAccountResponse> createAccount(@Body CreateAccountRequestBody body);

    @POST("/account/rider/login")
    Call<LoginResponse> login(@Body LoginRequestBody body);

    /**
     * Validating a new account is a separate POST from creating one; nothing in this interface
     * ties their order, so callers choose it.
     */
    @POST("/account/rider/validate")
    Call<CheckNewAccountValidResponse> checkNewAccountValid(@Body CheckNewAccountValidRequestBody body);

    /**
     * Sending a verification and validating a phone are separate endpoints with separate body and
     * response types.
     */
    @POST("/account/rider/verification/send")
    Call<VerificationResponse> sendVerification(@Body SendVerificationRequestBody body);

    @POST("/account/rider/phone/validate")
    Call<NewPhoneValidResponse> validatePhone(@Body PhoneValidationRequestBody body);

    @POST("/account/rider/update")
    Call<UpdateProfileResponse> updateProfile(@Body UpdateProfileRequestBody body);

    /**
     * Resending the email verification needs only the common account body, as deletion and logout
     * do.
     */
    @POST("/account/rider/email/verification/resend")
    Call<ResendEmailVerificationResponse> resendEmailVerification(@Body AccountRequestBody body);

    /**
     * Adding and updating a persona post the same PersonaRequestBody and differ only in path and
     * response type.
     */
    @POST("/account/rider/persona/add")
    Call<AddPersonaResponse> addPersona(@Body PersonaRequestBody body);

    @POST("/account/rider/persona/update")
    Call<UpdatePersonaResponse> updatePersona(@Body PersonaRequestBody body);

    /**
     * Deleting and choosing a persona both send just PersonaIdRequestBody; the path alone picks
     * the action.
     */
    @POST("/account/rider/persona/delete")
    Call<DeletePersonaResponse> deletePersona(@Body PersonaIdRequestBody body);

    @POST("/account/rider/persona/choose")
    Call<ChoosePersonaResponse> choosePersona(@Body PersonaIdRequestBody body);

    /**
     * No timeout is set here; RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS is the one that city
     * look-ups pass.
     */
    @POST("/city/get")
    Call<GetCityResponse> getCity(@Body GetCityRequestBody body);

    @POST("/rider/configuration/get")
    Call<GetRiderConfigurationResponse> getRiderConfiguration(@Body RiderConfigurationRequestBody body);

    /**
     * Per RiderFrontendConsts, this body carries every PaymentMethodType value, so adding a
     * constant to that enum changes what this call sends.
     */
    @POST("/feature_toggles/get")
    Call<FeatureTogglesResponse> getFeatureToggles(@Body FeatureTogglesRequestBody body);

    @POST("/share/configurations/get")
    Call<GetShareConfigurationsResponse> getShareConfigurations(@Body ShareConfigurationsRequestBody body);

    @POST("/poi/get")
    Call<GetPoiResponse> getPois(@Body PoiRequestBody body);

    @POST("/public_transit/timetable/get")
    Call<PublicTransportTimetableResponse> getPublicTransportTimetable(@Body PublicTransportTimetableRequestBody body);

    @POST("/trip/line/get")
    Call<GetLineInfoResponse> getLineInfo(@Body GetLineInfoRequestBody body);

    @POST("/service_area/get")
    Call<ServiceAreaResponse> getServiceAreas(@Body ServiceAreaReq body);

    @POST("/service_area/manual_selection/whitelists/get")
    Call<ManualSelectionWhitelistsResponse> getManualSelectionWhitelists(@Body ManualSelectionWhitelistsRequestBody body);

    /**
     * Passenger types are asked for with PlusOneTypesRequestBody; the body and response names
     * differ, but the two are paired here.
     */
    @POST("/passengers/types/get")
    Call<GetPassengersTypesResponse> getPassengersTypes(@Body PlusOneTypesRequestBody body);

    /**
     * Timeslots and their methods post the same body type, GetPrescheduledTimeslotsReq.
     */
    @POST("/prescheduling/timeslots/get")
    Call<PrescheduledTimeslotsResponse> getPrescheduledTimeslots(@Body GetPrescheduledTimeslotsReq body);

    @POST("/prescheduling/timeslots/methods/get")
    Call<PrescheduledTimeslotsMethodsResponse> getPrescheduledTimeslotsMethods(@Body GetPrescheduledTimeslotsReq body);

    /**
     * Travel reasons need only the common BaseRequestBody, as do ride history, prescheduled rides,
     * available payment methods and commuter-benefit bins.
     */
    @POST("/travel_reasons/get")
    Call<TravelReasonResponse> getTravelReasons(@Body BaseRequestBody body);

    /**
     * Validating and booking a prescheduled ride take the same body type, so a body that passed
     * validation can be sent to booking unchanged.
     */
    @POST("/ride/prescheduled/validate")
    Call<ValidatePrescheduledRideResponse> validatePrescheduledRide(@Body PrescheduledRideRequestBody body);

    /**
     * Booking answers with the same response type as the prescheduled ride list below, so one
     * reader handles both.
     */
    @POST("/ride/prescheduled/book")
    Call<PrescheduledRecurringRideResponse> bookPrescheduledRide(@Body PrescheduledRideRequestBody body);

    /**
     * The price breakdown, proposal acceptance and proposal cancellation all post
     * AcceptProposalRequestBody, each to its own path.
     */
    @POST("/ride/proposal/price_breakdown/get")
    Call<PriceBreakdownResponse> getPriceBreakdown(@Body AcceptProposalRequestBody body);

    @POST("/ride/proposal/get")
    Call<ProposalResponse> getProposals(@Body ProposalRequestBody body);

    @POST("/ride/proposal/accept")
    Call<AcceptProposalResponse> acceptProposal(@Body AcceptProposalRequestBody body);

    /**
     * Cancelling a booked ride takes CancelRideRequestBody, unlike proposal cancellation, which
     * reuses the acceptance body.
     */
    @POST("/ride/cancel")
    Call<CancelRideResponse> cancelRide(@Body CancelRideRequestBody body);

    /**
     * Fetching the ride to rate and sending a rating share both body and response type; only the
     * path tells the server which is meant.
     */
    @POST("/ride/rating/get")
    Call<RateRideResponse> getRideToRate(@Body RateRideRequestBody body);

    @POST("/ride/rating/send")
    Call<RateRideResponse> rateRide(@Body RateRideRequestBody body);

    @POST("/ride/tip/set")
    Call<TippingResponse> setTip(@Body SetTipRequestBody body);

    /**
     * Cancels a proposal, not a ride, and reuses the acceptance body and path family rather than
     * /ride/cancel.
     */
    @POST("/ride/proposal/cancel")
    Call<CancelRideProposalResponse> cancelRideProposal(@Body AcceptProposalRequestBody body);

    @POST("/ride/prescheduled/get")
    Call<PrescheduledRecurringRideResponse> getPrescheduledRides(@Body BaseRequestBody body);

    @POST("/ride/history/get")
    Call<RideHistoryResponse> getRideHistory(@Body BaseRequestBody body);

    /**
     * The consent update takes the nested UpdateRiderConsentRequest.Body, as promo code redemption
     * takes a nested Body.
     */
    @POST("/account/rider/consent/update")
    Call<UpdateRiderConsentResponse> updateRiderConsent(@Body UpdateRiderConsentRequest.Body body);

    @POST("/ride/prescheduled/series/cancel")
    Call<CancelPrescheduledRecurringSeriesRideResponse> cancelPrescheduledRecurringSeries(@Body CancelPrescheduledRecurringSeriesRideRequestBody body);

    @POST("/ride/route/get")
    Call<GetRouteResponse> getRoute(@Body GetRouteRequestBody body);

    /**
     * A Call object runs once, so every heartbeat needs a freshly created Call (or a clone).
     */
    @POST("/ride/heartbeat")
    Call<HeartBeatResponse> heartBeat(@Body HeartBeatRequestBody body);

    /**
     * Available payment methods need only the common base body; the payment calls below each have
     * their own body type.
     */
    @POST("/payment/methods/available/get")
    Call<GetAvailablePaymentMethodsResponse> getAvailablePaymentMethods(@Body BaseRequestBody body);

    @POST("/payment/client_data/get")
    Call<PaymentClientDataResponse> getPaymentClientData(@Body PaymentClientDataRequest body);

    /**
     * Adding and updating a payment method both answer AddEditCreditCardResponse, so one handler
     * can read either result.
     */
    @POST("/payment/method/add")
    Call<AddEditCreditCardResponse> addPaymentMethod(@Body AddPaymentMethodRequestBody body);

    @POST("/payment/method/update")
    Call<AddEditCreditCardResponse> updatePaymentMethod(@Body UpdatePaymentMethodRequestBody body);

    @POST("/payment/commuter_benefit/bins/get")
    Call<GetCommuterBenefitsResponse> getCommuterBenefitBins(@Body BaseRequestBody body);

    /**
     * Web verification details have their own request and response types, apart from the add and
     * update calls.
     */
    @POST("/payment/web_verification/get")
    Call<WebVerificationResponse> getWebVerificationDetails(@Body WebVerificationDetailsRequestBody body);

    /**
     * Credit and subscription purchases share body and response types and differ only in path.
     */
    @POST("/credit/purchase")
    Call<MakePurchaseResponse> makePurchase(@Body MakePurchaseRequestBody body);

    @POST("/subscription/purchase")
    Call<MakePurchaseResponse> purchaseSubscription(@Body MakePurchaseRequestBody body);

    /**
     * Auto-refill is set through its own body and response, apart from the purchase calls above.
     */
    @POST("/credit/auto_refill/set")
    Call<SetAutoRefillResponse> setAutoRefill(@Body SetAutoRefillRequestBody body);

    /** Sends a card deal (an XML request) to the card processor's page the server named; the answer is its XML text. */
    @FormUrlEncoded
    @POST
    Call<String> requestCreditGuardPayment(@Url String apiUrl, @Field("paymentId") String paymentId, @Field("request") String dealXml);
}
