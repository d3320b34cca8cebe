// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** What the stand-in keeps between calls: riders, their tickets and concessions, app events, routes. */
final class BackendState {

    /** A rider account; {@code token} is null after logout, {@code deleted} after delete account. */
    static final class Rider {
        final long id;
        final String accountType;
        String password;
        String token;
        boolean deleted;
        final Map<String, Ticket> tickets = new LinkedHashMap<>();
        /** concession id -> setting of this rider (state and the values of its fields). */
        final Map<String, ConcessionSetting> concessions = new LinkedHashMap<>();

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

    final Map<Long, Rider> riders = new LinkedHashMap<>();
    final Map<String, List<RiderBackendStandIn.Stop>> routes = new LinkedHashMap<>();
    final List<AppEvent> events = new ArrayList<>();
    /** The concessions every rider can switch (the city's offer). */
    final Map<String, Concession> concessionOffer = new LinkedHashMap<>();

    final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    BackendState() {
        concessionOffer.put("7", new Concession("7", "Wheelchair", "Wheelchair-accessible vehicle",
                List.of(new Concession.Field("card", "Disability card number", 4, 12, false))));
        concessionOffer.put("8", new Concession("8", "Senior", "Reduced fare for riders over 65",
                List.of(new Concession.Field("birth_year", "Year of birth", 4, 4, false))));
    }

    String newToken(long riderId) {
        return "tok-" + riderId + "-" + Long.toHexString(random.nextLong());
    }

    Rider addRider(String accountType, String password) {
        long id = ids.incrementAndGet();
        Rider rider = new Rider(id, accountType, password, newToken(id));
        riders.put(id, rider);
        return rider;
    }
}
