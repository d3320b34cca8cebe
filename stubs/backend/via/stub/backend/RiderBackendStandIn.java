// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The one plain stand-in for the rider server that the app reaches through {@code ViaApi}. It binds
 * 127.0.0.1 only and answers each endpoint from the request and what it has stored (riders and
 * their tokens, passwords, profiles, personas, tickets and concession settings; proposals and booked rides; codes and emails
 * sent; app events; routes; cities and their settings), never a fixed body.
 *
 * <p>Every call is a POST of a JSON body whose {@code whos_asking} must name a stored, not deleted
 * rider with its current token (else {@code AuthError}); sign-up and city calls ({@link #OPEN}) need
 * no rider, but one that is named is checked the same way. A client whose {@code app_version} is below
 * {@link #setMinAppVersion} gets {@code UnsupportedAppVersion}; a missing required field gives
 * {@code InvalidRequest}. Errors use the JSON that the app's APIErrorParser reads.
 *
 * <p>It also answers Google's web services that the app calls through {@code GoogleApi} (GET text
 * search, geocoding and snap to roads, see {@link GoogleEndpoints}) from the places it keeps.
 *
 * <p>Riders sign up with /account/rider/create (and log in again with /account/rider/login), or are made
 * with {@link #registerRider}; routes (asked for by id in /trip/multileg/get) with {@link #addRoute}.
 */
public final class RiderBackendStandIn {

    /** A rider's identity, the "whos_asking" of its calls. */
    public record Identity(long id, String authToken, String accountType) {}

    /** A stop of a route: its title and point. */
    public record Stop(String title, double lat, double lng) {}

    private interface Endpoint {
        ObjectNode answer(BackendState.Rider rider, JsonNode body);
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final BackendState state = new BackendState();
    private final AccountEndpoints account = new AccountEndpoints(state, mapper);
    private final TicketEndpoints tickets = new TicketEndpoints(state, mapper);
    private final TripEndpoints trips = new TripEndpoints(state, mapper);
    private final CityEndpoints cities = new CityEndpoints(state, mapper);
    private final RideEndpoints rides = new RideEndpoints(state, mapper);
    private final GoogleEndpoints google = new GoogleEndpoints(state, mapper);
    private final PaymentEndpoints payments = new PaymentEndpoints(state, mapper);
    private final PublicTransportEndpoints transit = new PublicTransportEndpoints(state, mapper);
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** The calls made before sign-in: whos_asking may be absent (or have no token). */
    static final Set<String> OPEN = Set.of("/account/rider/create", "/account/rider/login", "/account/rider/validate",
            "/account/rider/verification/send", "/city/get", "/rider/configuration/get", "/feature_toggles/get",
            "/share/configurations/get", "/poi/get", "/service_area/get",
            "/service_area/manual_selection/whitelists/get", "/passengers/types/get",
            "/payment/commuter_benefit/bins/get", "/payment/web_verification/get", "/payment/methods/available/get",
            "/payment/client_data/get");
    private volatile String minAppVersion = "1.0";
    private HttpServer server;

    public RiderBackendStandIn() {
        com.braintreepayments.api.CardClient.setAccepted(false); // a new processor declines until a test accepts
        endpoints.put("/account/rider/delete", account::delete);
        endpoints.put("/account/rider/logout", account::logout);
        endpoints.put("/support/actions/list", account::supportActions);
        endpoints.put("/account/rider/password/change", account::changePassword);
        endpoints.put("/account/rider/concessions/get", account::getConcessions);
        endpoints.put("/account/rider/concessions/set", account::setConcession);
        endpoints.put("/app/event/send", account::sendAppEvent);
        endpoints.put("/trip/multileg/get", trips::multileg);
        endpoints.put("/ride/route/get", trips::route);
        endpoints.put("/public_transit/timetable/get", transit::timetable);
        endpoints.put("/trip/line/get", transit::lineInfo);
        endpoints.put("/promo_code/redeem", account::redeemPromoCode);
        endpoints.put("/tickets/get", tickets::get);
        endpoints.put("/tickets/existing/add", tickets::addExisting);
        endpoints.put("/tickets/purchase", (rider, body) -> {
            payments.charge(rider, body); // paid with the nonce or the method on file, as a purchase is
            return tickets.purchase(rider, body);
        });
        endpoints.put("/account/rider/get", (rider, body) -> payments.withPayments(rider, account.get(rider, body)));
        endpoints.put("/account/rider/create", (asking, body) -> {
            JsonNode method = body.path("rider_info").path("payment_method");
            if (!method.isObject()) return account.create(asking, body);
            payments.checkAccepted(); // a declined method creates no account
            ObjectNode answer = account.create(asking, body);
            payments.store(state.riders.get(answer.path("who_am_i").path("id").asLong()), method.path("payment_method").asText(), method);
            return answer;
        });
        endpoints.put("/account/rider/login", account::login);
        endpoints.put("/account/rider/validate", account::validate);
        endpoints.put("/account/rider/verification/send", account::sendVerification);
        endpoints.put("/account/rider/phone/validate", account::validatePhone);
        endpoints.put("/account/rider/update", account::update);
        endpoints.put("/account/rider/consent/update", account::updateConsent);
        endpoints.put("/account/rider/email/verification/resend", account::resendEmailVerification);
        endpoints.put("/account/rider/persona/add", account::addPersona);
        endpoints.put("/account/rider/persona/update", account::updatePersona);
        endpoints.put("/account/rider/persona/delete", account::deletePersona);
        endpoints.put("/account/rider/persona/choose", account::choosePersona);
        endpoints.put("/ride/proposal/get", rides::proposals);
        endpoints.put("/ride/proposal/accept", rides::acceptImmediate);
        endpoints.put("/ride/proposal/price_breakdown/get", rides::priceBreakdown);
        endpoints.put("/ride/prescheduled/validate", rides::validatePrescheduled);
        endpoints.put("/ride/prescheduled/book", rides::bookPrescheduled);
        endpoints.put("/prescheduling/timeslots/methods/get", rides::timeslotMethods);
        endpoints.put("/prescheduling/timeslots/get", rides::timeslots);
        endpoints.put("/ride/cancel", rides::cancel);
        endpoints.put("/ride/proposal/cancel", rides::cancelProposal);
        endpoints.put("/ride/prescheduled/series/cancel", rides::cancelSeries);
        endpoints.put("/ride/prescheduled/get", rides::prescheduledRides);
        endpoints.put("/ride/history/get", rides::history);
        endpoints.put("/ride/heartbeat", rides::heartbeat);
        endpoints.put("/ride/tip/set", rides::tip);
        endpoints.put("/ride/rating/get", rides::rideToRate);
        endpoints.put("/ride/rating/send", rides::rate);
        endpoints.put("/city/get", cities::getCity);
        endpoints.put("/rider/configuration/get", cities::configuration);
        endpoints.put("/feature_toggles/get", cities::featureToggles);
        endpoints.put("/share/configurations/get", cities::shareConfigurations);
        endpoints.put("/travel_reasons/get", cities::travelReasons);
        endpoints.put("/poi/get", cities::pois);
        endpoints.put("/service_area/get", cities::serviceAreas);
        endpoints.put("/service_area/manual_selection/whitelists/get", cities::whitelists);
        endpoints.put("/passengers/types/get", cities::passengerTypes);
        endpoints.put("/payment/methods/available/get", payments::available);
        endpoints.put("/payment/client_data/get", payments::clientData);
        endpoints.put("/payment/method/add", payments::add);
        endpoints.put("/payment/method/update", payments::update);
        endpoints.put("/payment/commuter_benefit/bins/get", payments::commuterBins);
        endpoints.put("/payment/web_verification/get", (rider, body) -> payments.webVerification(rider, body, baseUrl()));
        endpoints.put("/credit/purchase", payments::purchase);
        endpoints.put("/credit/auto_refill/set", payments::autoRefill);
        endpoints.put("/subscription/purchase", payments::purchasePass);
    }

    /** Starts on 127.0.0.1 at {@code port} (0 = any free port); returns the base URL, "http://127.0.0.1:&lt;port&gt;/". */
    public synchronized String start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- state a test (or a local run) sets up and reads ----

    /**
     * Makes the payment processor accept (true) or decline (false, the default) cards and charges: this server's
     * and the payments SDK stand-in's card tokenizing ({@code CardClient}).
     */
    public void setPaymentsAccepted(boolean accepted) {
        synchronized (state) {
            payments.setAccepted(accepted);
            com.braintreepayments.api.CardClient.setAccepted(accepted);
        }
    }

    /** Gives the rider a card on file (its default payment method), as an accepted /payment/method/add does; returns its id. */
    public long addCard(long riderId) {
        synchronized (state) {
            return payments.store(state.riders.get(riderId), "credit_card", mapper.createObjectNode()).get("id").asLong();
        }
    }

    /** Sets one of a city's feature toggles (as /feature_toggles/get answers them), e.g. the booking steps'. */
    public void setCityToggle(long cityId, String name, Object value) {
        synchronized (state) {
            BackendState.City city = state.cities.get(cityId);
            Map<String, Object> toggles = new LinkedHashMap<>(city.toggles());
            toggles.put(name, value);
            state.addCity(new BackendState.City(city.id(), city.name(), city.center(), city.polygon(), toggles,
                    city.shareMessage(), city.places(), city.passengerTypes(), city.menu(), city.promoCodes()));
        }
    }

    /** Sets the sub-services a city's riders may switch between (listed with their accounts). */
    public void setSubServices(long cityId, String... displayNames) {
        synchronized (state) {
            state.subServices.put(cityId, List.of(displayNames));
        }
    }

    /** Adds a place to a city (type "pickup" or "dropoff": a whitelisted spot; else a poi type), as its calls list them. */
    public void addPlace(long cityId, String type, String label, double lat, double lng) {
        synchronized (state) {
            BackendState.City city = state.cities.get(cityId);
            List<BackendState.Place> places = new ArrayList<>(city.places());
            places.add(new BackendState.Place(type, label, new BackendState.Point(lat, lng)));
            state.addCity(new BackendState.City(city.id(), city.name(), city.center(), city.polygon(), city.toggles(),
                    city.shareMessage(), places, city.passengerTypes(), city.menu(), city.promoCodes()));
        }
    }

    /** Creates a rider account with this password; returns its identity (a fresh token). */
    public Identity registerRider(String password) {
        synchronized (state) {
            BackendState.Rider rider = state.addRider("rider", password);
            return new Identity(rider.id, rider.token, rider.accountType);
        }
    }

    /** Creates a rider account as a sign-up does: a name, this phone (kept in E.164), email and password; returns its identity. */
    public Identity registerRider(String firstName, String phone, String email, String password) {
        synchronized (state) {
            BackendState.Rider rider = state.addRider("rider", password);
            rider.profile = mapper.createObjectNode();
            rider.profile.putObject("name").put("first_name", firstName).put("last_name", "");
            rider.profile.set("contact", account.withE164(mapper.createObjectNode().put("phone", phone).put("email", email)));
            return new Identity(rider.id, rider.token, rider.accountType);
        }
    }

    /** Gives the rider a business profile (SELF_BUSINESS) with this email; returns its persona id. */
    public long addBusinessProfile(long riderId, String email) {
        synchronized (state) {
            BackendState.Rider rider = state.riders.get(riderId);
            long id = state.ids.incrementAndGet();
            rider.personas.put(id, mapper.createObjectNode().put("persona_id", id).put("persona_type", "SELF_BUSINESS").put("email", email));
            return id;
        }
    }

    /** The rider's chosen profile as "TYPE email card-id" (its default card), else null. */
    public String chosenPersona(long riderId) {
        synchronized (state) {
            BackendState.Rider rider = state.riders.get(riderId);
            ObjectNode persona = rider.activePersonaId == null ? null : rider.personas.get(rider.activePersonaId);
            return persona == null ? null : persona.path("persona_type").asText() + " " + persona.path("email").asText()
                    + " " + persona.path("default_card_id").asText();
        }
    }

    /** The consent the rider chose (consent key -> GRANTED or REJECTED), as the stand-in keeps it. */
    public Map<String, String> consent(long riderId) {
        synchronized (state) {
            return new LinkedHashMap<>(state.riders.get(riderId).consent);
        }
    }

    /** The rider opened the link of the verification email: the email is VERIFIED. */
    public void verifyEmail(long riderId) {
        synchronized (state) {
            state.riders.get(riderId).emailState = "VERIFIED";
        }
    }

    /** "signed in", "logged out" (its token revoked) or "deleted"; null for an unknown rider. */
    public String accountState(long riderId) {
        synchronized (state) {
            BackendState.Rider rider = state.riders.get(riderId);
            return rider == null ? null : rider.deleted ? "deleted" : rider.token == null ? "logged out" : "signed in";
        }
    }

    /** Stores a route of two or more stops; returns the route id that /trip/multileg/get takes. */
    public String addRoute(Stop... stops) {
        if (stops.length < 2) throw new IllegalArgumentException("a route needs two stops or more");
        synchronized (state) {
            String id = "route-" + state.ids.incrementAndGet();
            state.routes.put(id, List.of(stops));
            return id;
        }
    }

    /** The app events a rider sent, in order, each {"event_type": ..., "event_info": {...}}. */
    public List<Map<String, Object>> appEvents(long riderId) {
        synchronized (state) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (BackendState.AppEvent event : state.events) {
                if (event.riderId() == riderId) list.add(Map.of("event_type", event.type(), "event_info", event.info()));
            }
            return list;
        }
    }

    /** Whether the ride was booked and is now cancelled; null for an unknown ride. */

    public Boolean rideCancelled(long rideId) {
        synchronized (state) {
            BackendState.Ride ride = state.rides.get(rideId);
            return ride == null ? null : ride.cancelled;
        }
    }

    /** Books a ride for the rider ahead of time, as the rider's own booking would (its pickup window starts at [startTs], epoch seconds); returns its id. */
    public long bookRide(long riderId, long startTs) {
        synchronized (state) {
            BackendState.Ride ride = new BackendState.Ride(state.ids.incrementAndGet(), riderId, state.ids.incrementAndGet(), "via");
            ride.startTs = startTs;
            state.rides.put(ride.id, ride);
            return ride.id;
        }
    }

    /** While [available] is false no driver takes a ride: rides booked then wait for one (SEARCHING_FOR_DRIVER). */
    public void setDriversAvailable(boolean available) {
        synchronized (state) {
            state.driversAvailable = available;
        }
    }

    /** Moves a booked ride on, as its driver would: "BOARDED", then "COMPLETED" (the heartbeat then tells no ride). */
    public void moveRide(long rideId, String status) {
        synchronized (state) {
            state.rides.get(rideId).status = status;
        }
    }

    /** The tip the rider chose for a ride, in cents; null before a choice or for an unknown ride. */
    public Integer tipCents(long rideId) {
        synchronized (state) {
            BackendState.Ride ride = state.rides.get(rideId);
            return ride == null ? null : ride.tipCents;
        }
    }

    /** The stars a ride was rated with; null before a rating or for an unknown ride. */
    public Integer rating(long rideId) {
        synchronized (state) {
            BackendState.Ride ride = state.rides.get(rideId);
            return ride == null ? null : ride.rating;
        }
    }

    /** The ids of the tickets a rider has. */
    public List<String> ticketIds(long riderId) {
        synchronized (state) {
            BackendState.Rider rider = state.riders.get(riderId);
            return rider == null ? List.of() : new ArrayList<>(rider.tickets.keySet());
        }
    }

    /** The codes and emails sent, in order, each "KIND:to" (SMS/CALL to a phone, EMAIL to an address). */
    public List<String> sent() {
        synchronized (state) {
            List<String> list = new ArrayList<>();
            for (BackendState.Sent sent : state.sent) list.add(sent.kind() + ":" + sent.to());
            return list;
        }
    }

    /** The verification code last sent to the phone (as an SMS reaches the rider), else null. */
    public String codeSentTo(String phone) {
        synchronized (state) {
            return state.codes.get(AccountEndpoints.e164(phone, ""));
        }
    }

    /** Makes a new account's check ask for a payment method (billing type "credit_card") or not ("none", the default). */
    public void setSignUpBillingType(String billingType) {
        synchronized (state) {
            state.signUpBillingType = billingType;
        }
    }

    /** Clients with a lower "app_version" are refused with UnsupportedAppVersion. */
    public void setMinAppVersion(String version) {
        minAppVersion = version;
    }

    // ---- serving ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/web/")) {
            // the page of a web stage (web_verification's url): its script asks the app who is asking
            String stage = path.substring("/web/".length());
            byte[] page = ("<html><head><title>" + stage.replace('_', ' ') + "</title></head><body><h1>"
                    + stage.replace('_', ' ') + "</h1><script>var whosAsking = window.WebviewJsInterface"
                    + " ? JSON.parse(WebviewJsInterface.getWhosAsking()) : {};</script></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        int status = 200;
        ObjectNode answer;
        try {
            answer = answer(exchange);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = mapper.createObjectNode();
            answer.put("error_type", refusal.errorType);
            answer.put("message", refusal.getMessage());
            if (refusal.frontendError != null) answer.put("frontend_error", refusal.frontendError);
            if (refusal.announcement != null) answer.set("announcement", refusal.announcement);
        } catch (RuntimeException e) {
            status = 500;
            answer = mapper.createObjectNode();
            answer.put("error_type", "ServerError");
            answer.put("message", String.valueOf(e));
        }
        byte[] bytes = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private ObjectNode answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && GoogleEndpoints.serves(path)) {
            synchronized (state) {
                return google.answer(path, query(exchange.getRequestURI().getRawQuery()));
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())) throw Refusal.of(405, "InvalidRequest", "POST only");
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) throw Refusal.of(404, "NotFound", "no endpoint " + path);
        JsonNode body;
        try {
            body = mapper.readTree(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw Refusal.of(400, "InvalidRequest", "body is not JSON");
        }
        if (body == null || !body.isObject()) throw Refusal.of(400, "InvalidRequest", "body is not a JSON object");
        checkAppVersion(body);
        synchronized (state) {
            boolean anonymous = OPEN.contains(path) && body.path("whos_asking").path("auth_token").asText("").isEmpty();
            return endpoint.answer(anonymous ? null : authenticate(body), body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private void checkAppVersion(JsonNode body) {
        JsonNode version = body.path("client_details").path("app_version");
        // a client that names no version (empty) is not taken for an old one
        if (version.isTextual() && !version.asText().isEmpty() && compareVersions(version.asText(), minAppVersion) < 0) {
            String please = "Please update the app to version " + minAppVersion + " or later";
            ObjectNode announcement = mapper.createObjectNode();
            announcement.put("title", "Update");
            announcement.put("body", please);
            announcement.putArray("buttons");
            throw new Refusal(426, "UnsupportedAppVersion",
                    "app version " + version.asText() + " is below " + minAppVersion, please, announcement);
        }
    }

    /** The stored rider the body's whos_asking names, if its token is the current one. */
    private BackendState.Rider authenticate(JsonNode body) {
        JsonNode who = body.get("whos_asking");
        if (who == null || !who.isObject()) throw Refusal.auth("no whos_asking");
        String token = who.path("auth_token").asText("");
        if (token.isEmpty()) throw Refusal.auth("no session");
        BackendState.Rider rider = state.riders.get(who.path("id").asLong());
        if (rider == null || rider.deleted) throw Refusal.auth("unknown rider " + who.path("id").asLong());
        if (!token.equals(rider.token)) throw Refusal.auth("token of rider " + rider.id + " is not valid");
        return rider;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) return 0;
        try {
            return Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Local run: starts on the port given (default 8480), registers one rider and prints its identity. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        RiderBackendStandIn standIn = new RiderBackendStandIn();
        String url = standIn.start(port);
        Identity rider = standIn.registerRider("password");
        System.out.println("Rider backend stand-in at " + url);
        System.out.println("Registered rider: id=" + rider.id() + " auth_token=" + rider.authToken()
                + " account_type=" + rider.accountType() + " password=password");
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        Thread.currentThread().join();
    }
}
