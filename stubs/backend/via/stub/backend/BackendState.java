// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the stand-in keeps between calls: riders (profile, personas, tickets, concessions), the
 * verification codes and emails sent, app events, routes, proposals and booked rides, and the cities with their small settings.
 */
final class BackendState {

    /** A rider account; {@code token} is null after logout, {@code deleted} after delete account. */
    static final class Rider {
        final long id;
        final String accountType;
        String password;
        String token;
        boolean deleted;
        final Map<String, Ticket> tickets = new LinkedHashMap<>();
        /** The promo codes the rider redeemed. */
        final java.util.Set<String> promoCodes = new java.util.HashSet<>();
        /** concession id -> setting of this rider (state and the values of its fields). */
        final Map<String, ConcessionSetting> concessions = new LinkedHashMap<>();
        /** The rider_profile as last sent (name, contact, ...); empty for riders made by registerRider. */
        ObjectNode profile;
        /** VERIFIED, NOT_VERIFIED or PENDING (after a verification email was sent). */
        String emailState = "NOT_VERIFIED";
        /** persona id -> persona_info with its persona_id; {@code activePersonaId} is the chosen one. */
        final Map<Long, ObjectNode> personas = new LinkedHashMap<>();
        Long activePersonaId;
        /** consent key (essential_tracking, ...) -> GRANTED or REJECTED, as the rider chose. */
        final Map<String, String> consent = new LinkedHashMap<>();

        Rider(long id, String accountType, String password, String token) {
            this.id = id;
            this.accountType = accountType;
            this.password = password;
            this.token = token;
        }
    }

    /** A ticket of a rider: added from a scan ("scanned") or bought (its product type). */
    static final class Ticket {
        final String id;
        final String type;
        final Map<String, String> details;
        boolean activated;

        Ticket(String id, String type, Map<String, String> details) {
            this.id = id;
            this.type = type;
            this.details = details;
        }
    }

    /** A concession the server offers, and the inputs it asks for when switched on. */
    record Concession(String id, String name, String description, List<Field> fields) {
        record Field(String serverKey, String title, int minLength, int maxLength, boolean optional) {}
    }

    static final class ConcessionSetting {
        boolean enabled;
        final Map<String, String> values = new LinkedHashMap<>();
    }

    record AppEvent(long riderId, String type, Map<String, Object> info) {}

    /** A code or email the server "sent": kind is SMS, CALL or EMAIL; to is the phone or email. */
    record Sent(String kind, String to) {}

    record Point(double lat, double lng) {}

    /** A proposal offered to a rider: its supplier, the ride_info sent, and when the offer ends. */
    record Proposal(long id, long riderId, String supplier, ObjectNode rideInfo, long expiresAtMillis) {}

    /**
     * A trip offered as a multi-leg proposal: a walk from the rider's origin to the stop of the stored line
     * {@code lineId} where they board, the line's stops ridden, a walk from the last one to the destination.
     */
    record Trip(String lineId, RiderBackendStandIn.Stop origin, List<RiderBackendStandIn.Stop> ridden,
                RiderBackendStandIn.Stop destination) {}

    /** A ride booked from a proposal; {@code cancelled} once the rider cancels it. */
    static final class Ride {
        final long id;
        final long riderId;
        final long proposalId;
        final String supplier;
        boolean cancelled;
        /** ACCEPTED when booked (SEARCHING_FOR_DRIVER while no driver is available), then BOARDED and COMPLETED as a test's call moves it on. */
        String status = "ACCEPTED";
        /** The tip the rider chose, in cents; null before a choice. */
        Integer tipCents;
        /** The rider's stars (1 to 5) once the completed ride was rated. */
        Integer rating;
        /** The start of the pickup window (epoch seconds) of a ride booked ahead; null for an immediate ride. */
        Long startTs;

        Ride(long id, long riderId, long proposalId, String supplier) {
            this.id = id;
            this.riderId = riderId;
            this.proposalId = proposalId;
            this.supplier = supplier;
        }
    }

    record PassengerType(int id, String title, int max) {}

    /** A row of a city's side menu: the item's type, its label and, for a link, the app (package name) or page (url) it opens. */
    record MenuRow(String type, String label, String packageName, String url) {
        MenuRow(String type, String label) {
            this(type, label, null, null);
        }
    }

    /** A place the city offers: a poi (of poi_type) and a whitelisted pickup/drop-off spot. */
    record Place(String type, String label, Point point) {}

    /**
     * A city the service runs in: its centre, service polygon, and its small settings (feature
     * toggles, share text, places, passenger types).
     */
    record City(long id, String name, Point center, List<Point> polygon, Map<String, Object> toggles,
                String shareMessage, List<Place> places, List<PassengerType> passengerTypes, List<MenuRow> menu,
                Map<String, String> promoCodes) {

        boolean contains(Point p) {
            boolean inside = false;
            for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
                Point a = polygon.get(i), b = polygon.get(j);
                if ((a.lng() > p.lng()) != (b.lng() > p.lng())
                        && p.lat() < (b.lat() - a.lat()) * (p.lng() - a.lng()) / (b.lng() - a.lng()) + a.lat()) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }

    final Map<Long, Rider> riders = new LinkedHashMap<>();
    final Map<String, List<RiderBackendStandIn.Stop>> routes = new LinkedHashMap<>();
    final Map<Long, Proposal> proposals = new LinkedHashMap<>();
    /** The trips of multi-leg proposals, by their proposal_uuid (the route_id that /trip/multileg/get takes). */
    final Map<String, Trip> trips = new LinkedHashMap<>();
    final Map<Long, Ride> rides = new LinkedHashMap<>();
    final List<AppEvent> events = new ArrayList<>();
    final List<Sent> sent = new ArrayList<>();
    /** The verification code last sent to each phone (E.164), until an account is created with it. */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** The billing_type a new account's check answers: "none", or "credit_card" when sign-up asks for a payment method. */
    String signUpBillingType = "none";
    /** Whether a driver takes a ride as it is booked; while not, booked rides wait for one (a test's call). */
    boolean driversAvailable = true;
    final Map<Long, City> cities = new LinkedHashMap<>();
    /** The sub-services a city's riders may switch between (display names; none unless a test sets them). */
    final Map<Long, List<String>> subServices = new LinkedHashMap<>();
    /** The concessions every rider can switch (the city's offer). */
    final Map<String, Concession> concessionOffer = new LinkedHashMap<>();
    /** The travel reasons a city's riders choose from in the booking details (type to text). */
    final Map<Long, Map<String, String>> travelReasons = new LinkedHashMap<>();

    final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    BackendState() {
        concessionOffer.put("7", new Concession("7", "Wheelchair", "Wheelchair-accessible vehicle",
                List.of(new Concession.Field("card", "Disability card number", 4, 12, false))));
        concessionOffer.put("8", new Concession("8", "Senior", "Reduced fare for riders over 65",
                List.of(new Concession.Field("birth_year", "Year of birth", 4, 4, false))));
        addCity(new City(1, "Tel Aviv", new Point(32.0853, 34.7818),
                List.of(new Point(32.00, 34.70), new Point(32.00, 34.90), new Point(32.17, 34.90), new Point(32.17, 34.70)),
                Map.of("tipping_enabled", true, "max_passengers", 4, "show_next_rides", true, "show_additional_support_options", true), "Ride with me in Tel Aviv",
                List.of(new Place("airport", "Sde Dov", new Point(32.1047, 34.7826)),
                        new Place("pickup", "Azrieli", new Point(32.0744, 34.7920)),
                        new Place("dropoff", "Carmel Market", new Point(32.0684, 34.7691))),
                List.of(new PassengerType(1, "Adult", 4), new PassengerType(2, "Child", 2)),
                List.of(new MenuRow("edit_profile", "Profile"), new MenuRow("ride_credit", "Ride credit"),
                        new MenuRow("viapass", "Pass"), new MenuRow("promo_codes", "Promo codes"),
                        new MenuRow("scan_ticket", "Scan a ticket"), new MenuRow("tickets", "Tickets"),
                        new MenuRow("purchase_web_tickets", "Buy tickets"), new MenuRow("concession_visualization", "Concessions"),
                        new MenuRow("help_center", "Support centre"), new MenuRow("share", "Share the app"),
                        new MenuRow("free_rides", "Refer a friend"), new MenuRow("scheduled_rides", "Next journeys"),
                        new MenuRow("feedback", "Rate your ride"), new MenuRow("billing", "Payment"),
                        new MenuRow("favorites", "Favourites"), new MenuRow("ride_history", "Ride history"),
                        new MenuRow("inbox", "Inbox"), new MenuRow("web_tickets", "My tickets"),
                        new MenuRow("manual_ticket", "Add a ticket manually"), new MenuRow("contact_us", "Contact us"),
                        new MenuRow("external_app_link", "Tel Aviv transit app", "il.co.telaviv.transit", null),
                        new MenuRow("url", "City website", null, "https://example.com/tel-aviv")),
                Map.of("WELCOME10", "Welcome to Tel Aviv: your next ride is on us")));
        travelReasons.put(1L, new LinkedHashMap<>(Map.of("work", "Work")));
        travelReasons.get(1L).put("medical", "Medical appointment");
        travelReasons.get(1L).put("leisure", "Leisure");
        addCity(new City(2, "Jerusalem", new Point(31.7683, 35.2137),
                List.of(new Point(31.70, 35.13), new Point(31.70, 35.28), new Point(31.84, 35.28), new Point(31.84, 35.13)),
                Map.of("tipping_enabled", false, "max_passengers", 3, "show_next_rides", false), "Ride with me in Jerusalem",
                List.of(new Place("pickup", "Central Station", new Point(31.7890, 35.2030))),
                List.of(new PassengerType(1, "Adult", 3)),
                List.of(new MenuRow("edit_profile", "Profile"), new MenuRow("help_center", "Support centre")),
                Map.of("SHALOM5", "Welcome to Jerusalem: your next ride is on us")));
    }

    void addCity(City city) {
        cities.put(city.id(), city);
    }

    /** The city whose polygon holds the point, else the one with the nearest centre; null if no cities. */
    City cityAt(Point p) {
        City nearest = null;
        double best = Double.MAX_VALUE;
        for (City city : cities.values()) {
            if (city.contains(p)) return city;
            double d = Math.hypot(city.center().lat() - p.lat(), city.center().lng() - p.lng());
            if (d < best) {
                best = d;
                nearest = city;
            }
        }
        return nearest;
    }

    String newToken(long riderId) {
        return "tok-" + riderId + "-" + Long.toHexString(random.nextLong());
    }

    Rider addRider(String accountType, String password) {
        long id = ids.incrementAndGet();
        Rider rider = new Rider(id, accountType, password, newToken(id));
        riders.put(id, rider);
        long personaId = ids.incrementAndGet(); // every rider has its personal profile, chosen until another is
        rider.personas.put(personaId, com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode()
                .put("persona_id", personaId).put("persona_type", "PERSONAL"));
        rider.activePersonaId = personaId;
        return rider;
    }
}
