/*
 * Builds the body for a verification web page from the client info, an optional env, the city, the
 * stage, a language tag and an optional map of extras. Two short constructors forward to the full
 * one without payment info, and one of them also leaves env null. The body's first argument is
 * always null, and all constructors take the error listener before the response listener.
 */
package via.rider.frontend.request;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.purchase.PaymentVerificationInfo;
import via.rider.frontend.request.body.payment.WebVerificationDetailsRequestBody;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks for the web page of a verification stage ("add_payment_method", a 3DS stage, tickets) in
 * the rider's language. A payment's verification also sends which payment it belongs to.
 */
public class WebVerificationDetailsRequest extends RiderBaseRequest<WebVerificationResponse, WebVerificationDetailsRequestBody> {

    /**
     * Takes locale before extraDetails, unlike the full constructor, and swaps the two when
     * forwarding.
     */
    public WebVerificationDetailsRequest(ClientInfo clientInfo, @Nullable String env, Long cityId, String stage, Locale locale,
                                         @Nullable Map<String, String> extraDetails, ErrorListener errorListener,
                                         ResponseListener<WebVerificationResponse> responseListener) {
        this(clientInfo, env, cityId, stage, extraDetails, locale, null, errorListener, responseListener);
    }

    /**
     * Same as the constructor above, but with env left null.
     */
    public WebVerificationDetailsRequest(ClientInfo clientInfo, Long cityId, String stage, Locale locale,
                                         @Nullable Map<String, String> extraDetails, ErrorListener errorListener,
                                         ResponseListener<WebVerificationResponse> responseListener) {
        this(clientInfo, null, cityId, stage, extraDetails, locale, null, errorListener, responseListener);
    }

    public WebVerificationDetailsRequest(ClientInfo clientInfo, @Nullable String env, Long cityId, String stage,
                                         @Nullable Map<String, String> extraDetails, Locale locale,
                                         @Nullable PaymentVerificationInfo paymentInfo, ErrorListener errorListener,
                                         ResponseListener<WebVerificationResponse> responseListener) {
        // A null locale sends a null language tag. Otherwise toLanguageTag gives a hyphenated tag,
        // for example Locale.US becomes "en-US".
        super(new WebVerificationDetailsRequestBody(null, cityId, clientInfo, env, stage,
                locale != null ? locale.toLanguageTag() : null, extras(extraDetails, paymentInfo)), responseListener, errorListener);
    }

    private static Map<String, Object> extras(@Nullable Map<String, String> extraDetails, @Nullable PaymentVerificationInfo paymentInfo) {
        // With neither input, extras returns null rather than an empty map. For example,
        // extraDetails {"a": "1"} plus a payment info gives {"a": "1",
        // "payment_verification_info": info} in that order. A "payment_verification_info" key
        // already in extraDetails is overwritten by the payment info.
        if (extraDetails == null && paymentInfo == null) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        if (extraDetails != null) out.putAll(extraDetails);
        if (paymentInfo != null) out.put("payment_verification_info", paymentInfo);
        return out;
    }

    @Override
    protected Call<WebVerificationResponse> getCall() {
        return getViaApi().getWebVerificationDetails(getRequestBody());
    }
}
