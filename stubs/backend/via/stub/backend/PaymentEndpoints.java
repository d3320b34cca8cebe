// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Payment calls: the methods a rider may add, the client data a provider needs, adding and
 * replacing a payment method, ride-credit purchases and auto refill. A rider has no payment method
 * at first. The payment processor here declines every card, voucher and charge unless a test's own
 * call ({@link RiderBackendStandIn#setPaymentsAccepted}) makes it accept them.
 */
final class PaymentEndpoints {

    /** What the stand-in keeps of one rider's payments. */
    static final class Wallet {
        final List<ObjectNode> methods = new ArrayList<>();
        long defaultMethodId;
        int balanceInCents;
        boolean autoRefill;
        long passId;
    }

    /** The ride passes on sale: {id, price in cents, days}. */
    static final int[][] PASSES = {{11, 3000, 30}, {12, 7000, 90}};

    /** The ride-credit packages on sale: {id, pay, granted} in cents. */
    static final int[][] OPTIONS = {{1, 1000, 1000}, {2, 2000, 2200}, {3, 5000, 6000}};

    private final BackendState state;
    private final ObjectMapper mapper;
    private final Map<Long, Wallet> wallets = new LinkedHashMap<>();
    private boolean accepted;

    PaymentEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    Wallet wallet(BackendState.Rider rider) {
        return wallets.computeIfAbsent(rider.id, id -> new Wallet());
    }

    /** /payment/methods/available/get: a credit card through braintree, and a voucher; also to a rider still signing up (no rider). */
    ObjectNode available(BackendState.Rider rider, JsonNode body) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "payment-methods-" + (rider == null ? "sign-up" : rider.id));
        ArrayNode list = answer.putArray("available_payment_methods");
        list.add(method("credit_card", "Credit card", "braintree"));
        ObjectNode voucher = method("voucher", "Voucher", "braintree");
        voucher.put("support_redeem", true);
        list.add(voucher);
        return answer;
    }

    private ObjectNode method(String type, String name, String provider) {
        ObjectNode m = mapper.createObjectNode();
        m.put("payment_method_type", type);
        m.put("name", name);
        m.put("payment_provider", provider);
        m.put("server_payment_provider_type", provider);
        m.put("server_payment_method_type", type);
        return m;
    }

    /** /payment/client_data/get: a client token for this rider (or one still signing up), with the amount asked (if any) echoed. */
    ObjectNode clientData(BackendState.Rider rider, JsonNode body) {
        ObjectNode answer = mapper.createObjectNode();
        String who = rider == null ? "sign-up" : String.valueOf(rider.id);
        answer.put("uuid", "client-data-" + who);
        ObjectNode data = answer.putObject("payment_client_data");
        data.put("client_token", "client-token-" + who + "-" + state.ids.incrementAndGet());
        if (body.hasNonNull("amount")) data.put("amount", body.get("amount").asText());
        data.put("currency", "USD");
        return answer;
    }

    /** /payment/method/add: stores the method when the processor accepts it (see the class comment). */
    ObjectNode add(BackendState.Rider rider, JsonNode body) {
        JsonNode method = Refusal.require(body, "payment_method");
        String type = Refusal.requireText(method, "payment_method");
        checkAccepted();
        return answerWith("payment-add-", store(rider, type, method));
    }

    /** Declines (PaymentError) unless the processor accepts payments. */
    void checkAccepted() {
        if (!accepted) throw Refusal.of(400, "PaymentError", "The payment method was declined");
    }

    /** Keeps the method in the rider's wallet, the first one as the default. */
    ObjectNode store(BackendState.Rider rider, String type, JsonNode method) {
        Wallet wallet = wallet(rider);
        ObjectNode details = details(type, method, wallet.methods.isEmpty());
        wallet.methods.add(details);
        if (wallet.methods.size() == 1) wallet.defaultMethodId = details.get("id").asLong();
        return details;
    }

    /** /payment/method/update: replaces the stored method payment_method_id. */
    ObjectNode update(BackendState.Rider rider, JsonNode body) {
        long id = Refusal.require(body, "payment_method_id").asLong();
        JsonNode method = Refusal.require(body, "payment_method");
        Wallet wallet = wallet(rider);
        int index = -1;
        for (int i = 0; i < wallet.methods.size(); i++) {
            if (wallet.methods.get(i).get("id").asLong() == id) index = i;
        }
        if (index < 0) throw Refusal.of(400, "CannotUpdateCreditCardError", "no payment method " + id);
        if (!accepted) throw Refusal.of(400, "PaymentError", "The payment method was declined");
        ObjectNode details = details(Refusal.requireText(method, "payment_method"), method, wallet.defaultMethodId == id);
        details.put("id", id);
        ((ObjectNode) details.get("viewable_card_details")).put("id", id);
        wallet.methods.set(index, details);
        return answerWith("payment-update-", details);
    }

    private ObjectNode details(String type, JsonNode method, boolean isDefault) {
        long id = state.ids.incrementAndGet();
        ObjectNode details = mapper.createObjectNode();
        details.put("id", id);
        details.put("payment_method", type);
        details.put("payment_provider", method.path("payment_provider").asText("braintree"));
        JsonNode card = method.path("credit_card_details").path("viewable_card_details");
        // a card tokenized by the payments SDK stand-in comes as its nonce: tokencc_<brand>_<last four>_<n>
        String[] nonce = method.path("payment_nonce").asText("").split("_");
        boolean tokenized = nonce.length == 4 && nonce[0].equals("tokencc");
        ObjectNode viewable = details.putObject("viewable_card_details");
        viewable.put("id", id);
        viewable.put("is_default", isDefault);
        viewable.put("last_four_digits", tokenized ? nonce[2] : card.path("last_four_digits").asText(""));
        viewable.put("credit_card_type", tokenized ? nonce[1] : card.path("credit_card_type").asText(type));
        if (card.hasNonNull("billing_zip")) viewable.put("billing_zip", card.get("billing_zip").asText());
        return details;
    }

    private ObjectNode answerWith(String uuidPrefix, ObjectNode details) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", uuidPrefix + details.get("id").asLong());
        answer.set("credit_card", details.get("viewable_card_details"));
        answer.set("payment_method_details", details);
        return answer;
    }

    /**
     * Adds to an /account/rider/get answer the rider's payment methods, balance and auto refill,
     * and the ride-credit packages on sale.
     */
    ObjectNode withPayments(BackendState.Rider rider, ObjectNode answer) {
        Wallet wallet = wallet(rider);
        ObjectNode account = answer.has("rider_account") && answer.get("rider_account").isObject()
                ? (ObjectNode) answer.get("rider_account") : answer.putObject("rider_account");
        ArrayNode methods = account.putArray("payment_method_details");
        for (ObjectNode method : wallet.methods) methods.add(method.deepCopy());
        // a personal profile that names no card pays with the rider's default method
        for (JsonNode persona : answer.path("personas")) {
            if ("PERSONAL".equals(persona.path("persona_type").asText()) && !persona.hasNonNull("default_card_id") && !wallet.methods.isEmpty()) {
                ((ObjectNode) persona).put("default_card_id", wallet.defaultMethodId);
            }
        }
        ObjectNode balance = account.has("account_balance") && account.get("account_balance").isObject()
                ? (ObjectNode) account.get("account_balance") : account.putObject("account_balance");
        balance.put("balance_ride_credit", wallet.balanceInCents / 100.0);
        balance.put("balance_as_string", String.format(java.util.Locale.ROOT, "$%.2f", wallet.balanceInCents / 100.0));
        balance.put("do_auto_refill", wallet.autoRefill);
        answer.putObject("buy_rides_info").put("autorefill_header", "Auto-refill")
                .put("autorefill_sub_header", "Buy the smallest package again when the balance runs out")
                .put("autorefill_confirmation_text", "Refill your balance automatically?");
        ArrayNode options = answer.putArray("credit_purchase_options");
        for (int[] o : OPTIONS) {
            ObjectNode option = options.addObject();
            option.put("id", o[0]);
            option.put("amount_to_pay_in_cents", o[1]);
            option.put("amount_granted_in_cents", o[2]);
            option.put("currency", "USD");
            option.put("option_confirmation", String.format(java.util.Locale.ROOT, "Pay $%.2f for $%.2f of ride credit?", o[1] / 100.0, o[2] / 100.0));
        }
        ArrayNode passes = answer.putArray("subscription_purchase_options");
        for (int[] p : PASSES) {
            passes.addObject().put("id", p[0]).put("amount_to_pay_in_cents", p[1]).put("currency", "USD").put("option_explanation", p[2] + "-day pass");
            if (p[0] == wallet.passId) account.putObject("active_subscription").put("id", p[0]).put("title", p[2] + "-day pass");
        }
        return answer;
    }

    /** /payment/commuter_benefit/bins/get: no commuter-benefit cards here. */
    ObjectNode commuterBins(BackendState.Rider rider, JsonNode body) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "cb-bins");
        answer.putArray("cb_bins");
        return answer;
    }

    /** /payment/web_verification/get: a page of this server for the stage asked. */
    ObjectNode webVerification(BackendState.Rider rider, JsonNode body, String baseUrl) {
        String stage = Refusal.requireText(body, "stage");
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "web-verification-" + stage);
        answer.put("url", baseUrl + "web/" + stage);
        answer.put("success_redirect_url", baseUrl + "web/" + stage + "/done");
        answer.put("title", stage.replace('_', ' '));
        answer.putArray("javascript_allowed_domains").add("127.0.0.1");
        return answer;
    }

    /** /subscription/purchase: charges the default method and makes the pass purchase_option_id the rider's. */
    ObjectNode purchasePass(BackendState.Rider rider, JsonNode body) {
        long passId = Refusal.require(body, "purchase_option_id").asLong();
        if (java.util.Arrays.stream(PASSES).noneMatch(p -> p[0] == passId)) throw Refusal.of(400, "InvalidRequest", "no pass " + passId);
        charge(rider, body);
        wallet(rider).passId = passId;
        return account(rider, "pass-" + rider.id + "-" + passId);
    }

    /** /credit/purchase: charges the default method (or the nonce given) and adds the granted credit. */
    ObjectNode purchase(BackendState.Rider rider, JsonNode body) {
        long optionId = Refusal.require(body, "purchase_option_id").asLong();
        int[] option = null;
        for (int[] o : OPTIONS) if (o[0] == optionId) option = o;
        if (option == null) throw Refusal.of(400, "InvalidRequest", "no purchase option " + optionId);
        charge(rider, body);
        Wallet wallet = wallet(rider);
        wallet.balanceInCents += option[2];
        ObjectNode answer = account(rider, "purchase-" + rider.id + "-" + wallet.balanceInCents);
        answer.put("message", "Added " + option[2] + " cents of ride credit");
        return answer;
    }

    /** /credit/auto_refill/set: turning it on needs a method the processor accepts. */
    ObjectNode autoRefill(BackendState.Rider rider, JsonNode body) {
        boolean on = Refusal.require(body, "auto_refill").asBoolean();
        if (on) charge(rider, null);
        wallet(rider).autoRefill = on;
        ObjectNode answer = account(rider, "auto-refill-" + rider.id + "-" + on);
        answer.put("message", on ? "Auto refill is on" : "Auto refill is off");
        return answer;
    }

    /** Charges the nonce given or the method on file: refused without either, and declined unless payments are accepted. */
    void charge(BackendState.Rider rider, JsonNode body) {
        boolean hasNonce = body != null && !body.path("nonce_details").path("nonce").asText("").isEmpty();
        if (wallet(rider).methods.isEmpty() && !hasNonce) {
            throw Refusal.of(400, "NoAlternativeCreditCardError", "No payment method on file");
        }
        if (!accepted) throw Refusal.of(400, "PaymentError", "The payment was declined");
    }

    private ObjectNode account(BackendState.Rider rider, String uuid) {
        Wallet wallet = wallet(rider);
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", uuid);
        ObjectNode account = answer.putObject("rider_account");
        if (rider.profile != null) account.set("rider_profile", rider.profile);
        account.put("activated", true);
        ObjectNode balance = account.putObject("account_balance");
        balance.put("balance_ride_credit", wallet.balanceInCents / 100.0);
        balance.put("balance_as_string", String.format(java.util.Locale.ROOT, "$%.2f", wallet.balanceInCents / 100.0));
        balance.put("do_auto_refill", wallet.autoRefill);
        return answer;
    }
}
