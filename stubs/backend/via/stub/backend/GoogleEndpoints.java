// Stand-in for Google's web services (text search, geocoding, snap to roads), served by the backend stand-in for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET calls in Google's formats, answered from the places the stand-in keeps (each city and its
 * places): a query matches a place whose label or city name holds it (or is held by it); text search
 * sorts the matches nearest to "location" first and keeps those within "radius" metres when any are;
 * geocoding by "place_id" answers that kept place; reverse geocoding
 * ("latlng") lists the kept places nearest first; snap to roads moves a point onto the nearest kept place within {@link #SNAP_METRES}, else keeps it.
 * Without a "key" the answer is REQUEST_DENIED.
 */
final class GoogleEndpoints {

    static final double SNAP_METRES = 200;

    private record Match(String placeId, String label, BackendState.City city, BackendState.Point point) {}

    private final BackendState state;
    private final ObjectMapper mapper;

    GoogleEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    /** Whether this GET path is one of Google's calls served here. */
    static boolean serves(String path) {
        return path.endsWith("/place/textsearch/json") || path.endsWith("/geocode/json") || path.endsWith("/snapToRoads");
    }

    ObjectNode answer(String path, Map<String, String> query) {
        // Any non-empty key is let through here, unlike Google's services, which also check that
        // the key is valid and enabled for the API called.
        if (query.getOrDefault("key", "").isEmpty()) return status("REQUEST_DENIED");
        if (path.endsWith("/snapToRoads")) return snap(query.getOrDefault("path", ""));
        if (path.endsWith("/geocode/json") && query.containsKey("latlng")) return reverse(parse(query.get("latlng")));
        if (path.endsWith("/geocode/json") && query.containsKey("place_id")) return place(query.get("place_id"));
        String text = path.endsWith("/geocode/json") ? query.get("address") : query.get("query");
        if (text == null || text.isBlank()) return status("INVALID_REQUEST");
        List<Match> matches = find(text.trim().toLowerCase(Locale.ROOT));
        BackendState.Point near = parse(query.get("location"));
        if (near != null) {
            matches.sort(Comparator.comparingDouble(m -> CityEndpoints.km(near, m.point())));
            // Google's location and radius only bias text search results; here, when any match
            // lies inside the radius, every match outside it is dropped.
            double radiusKm = parseDouble(query.get("radius")) / 1000;
            if (radiusKm > 0 && matches.stream().anyMatch(m -> CityEndpoints.km(near, m.point()) <= radiusKm)) {
                matches.removeIf(m -> CityEndpoints.km(near, m.point()) > radiusKm);
            }
        }
        ObjectNode answer = status(matches.isEmpty() ? "ZERO_RESULTS" : "OK");
        ArrayNode results = answer.putArray("results");
        // Every match is returned in one answer, unlike Google's text search, which pages its
        // results at most 20 at a time with a next_page_token.
        for (Match m : matches) {
            ObjectNode item = results.addObject();
            item.put("place_id", m.placeId());
            item.put("name", m.label());
            item.put("formatted_address", m.label().equals(m.city().name()) ? m.label() : m.label() + ", " + m.city().name());
            ObjectNode geometry = item.putObject("geometry");
            geometry.putObject("location").put("lat", m.point().lat()).put("lng", m.point().lng());
            geometry.put("location_type", m.label().equals(m.city().name()) ? "APPROXIMATE" : "ROOFTOP");
            item.putArray("types").add(m.label().equals(m.city().name()) ? "locality" : "street_address");
        }
        return answer;
    }

    /**
     * Reverse geocoding: every kept place (a "street_address") and city (a "locality"), nearest to
     * the point first; ZERO_RESULTS when the point can't be read or nothing is kept.
     */
    private ObjectNode reverse(BackendState.Point at) {
        // Google's reverse geocoding returns addresses at the point itself; here every kept place
        // and city comes back, however far away it is.
        List<Match> matches = at == null ? new ArrayList<>() : find("");
        if (at != null) matches.sort(Comparator.comparingDouble(m -> CityEndpoints.km(at, m.point())));
        return geocodeAnswer(matches);
    }

    /** Geocoding by place id: the kept place (or city) with that id, else ZERO_RESULTS. */
    private ObjectNode place(String placeId) {
        List<Match> matches = find("");
        matches.removeIf(m -> !m.placeId().equals(placeId));
        return geocodeAnswer(matches);
    }

    /** A geocode answer listing the matches: kept places as street addresses, cities as localities. */
    private ObjectNode geocodeAnswer(List<Match> matches) {
        ObjectNode answer = status(matches.isEmpty() ? "ZERO_RESULTS" : "OK");
        ArrayNode results = answer.putArray("results");
        for (Match m : matches) {
            boolean city = m.label().equals(m.city().name());
            ObjectNode item = results.addObject();
            item.put("place_id", m.placeId());
            item.put("formatted_address", city ? m.label() : m.label() + ", " + m.city().name());
            ObjectNode geometry = item.putObject("geometry");
            geometry.putObject("location").put("lat", m.point().lat()).put("lng", m.point().lng());
            geometry.put("location_type", city ? "APPROXIMATE" : "ROOFTOP");
            item.putArray("types").add(city ? "locality" : "street_address");
        }
        return answer;
    }

    private List<Match> find(String text) {
        List<Match> matches = new ArrayList<>();
        for (BackendState.City city : state.cities.values()) {
            if (holds(city.name(), text)) {
                matches.add(new Match("city-" + city.id(), city.name(), city, city.center()));
            }
            for (int i = 0; i < city.places().size(); i++) {
                BackendState.Place place = city.places().get(i);
                if (holds(place.label(), text) || holds(place.label() + ", " + city.name(), text)) {
                    matches.add(new Match("place-" + city.id() + "-" + i, place.label(), city, place.point()));
                }
            }
        }
        return matches;
    }

    private static boolean holds(String label, String text) {
        String l = label.toLowerCase(Locale.ROOT);
        return l.contains(text) || text.contains(l);
    }

    /** Each "lat,lng" of the "|"-separated path moved onto the nearest kept place within SNAP_METRES. */
    private ObjectNode snap(String path) {
        ObjectNode answer = mapper.createObjectNode();
        ArrayNode points = answer.putArray("snappedPoints");
        // Any number of points is taken here, where the Roads API accepts at most 100 points per
        // path.
        String[] parts = path.split("\\|");
        for (int i = 0; i < parts.length; i++) {
            BackendState.Point p = parse(parts[i]);
            if (p == null) continue;
            BackendState.Point best = p;
            String placeId = null;
            double bestKm = SNAP_METRES / 1000;
            for (BackendState.City city : state.cities.values()) {
                for (int j = 0; j < city.places().size(); j++) {
                    BackendState.Point q = city.places().get(j).point();
                    double km = CityEndpoints.km(p, q);
                    if (km <= bestKm) {
                        bestKm = km;
                        best = q;
                        placeId = "place-" + city.id() + "-" + j;
                    }
                }
            }
            ObjectNode item = points.addObject();
            item.putObject("location").put("latitude", best.lat()).put("longitude", best.lng());
            item.put("originalIndex", i);
            if (placeId != null) item.put("placeId", placeId);
        }
        return answer;
    }

    private ObjectNode status(String status) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("status", status);
        answer.putArray("results");
        return answer;
    }

    private static BackendState.Point parse(String latLng) {
        if (latLng == null) return null;
        String[] ll = latLng.split(",");
        if (ll.length != 2) return null;
        try {
            return new BackendState.Point(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double parseDouble(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
