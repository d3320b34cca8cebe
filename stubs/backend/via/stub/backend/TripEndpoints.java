// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * /trip/multileg/get: the multileg proposal of a stored route (its stops), one leg between each two
 * stops, priced from the haversine distance; a round trip adds the legs back. For the trip of a multi-leg
 * proposal (its proposal_uuid): a walk to the stop where the rider boards, the line's ride priced as a leg, a
 * walk on. /ride/route/get: the points of a stored route, each stop but the last a stop point.
 */
final class TripEndpoints {

    static final double BASE_FARE = 2.50;
    static final double FARE_PER_KM = 1.20;
    static final double KM_PER_HOUR = 30.0;
    static final int NOTIFY_METRES = 300;
    static final double WALK_KM_PER_HOUR = 5.0;

    private final BackendState state;
    private final ObjectMapper mapper;

    TripEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    ObjectNode multileg(BackendState.Rider rider, JsonNode body) {
        String routeId = Refusal.requireText(body, "route_id");
        BackendState.Trip trip = state.trips.get(routeId);
        if (trip != null) return trip(routeId, trip);
        List<RiderBackendStandIn.Stop> stops = state.routes.get(routeId);
        if (stops == null) throw Refusal.of(404, "InvalidRequest", "no route " + routeId);
        JsonNode roundTrip = body.get("is_round_trip_enabled");
        List<RiderBackendStandIn.Stop> path = new ArrayList<>(stops);
        if (roundTrip != null && roundTrip.asBoolean()) {
            List<RiderBackendStandIn.Stop> back = new ArrayList<>(stops);
            Collections.reverse(back);
            path.addAll(back.subList(1, back.size()));
        }

        ObjectNode answer = mapper.createObjectNode();
        long rideId = state.ids.incrementAndGet();
        answer.put("uuid", "multileg-" + routeId + "-" + rideId);
        answer.put("ride_id", rideId);
        answer.put("requested_pickup_title", stops.get(0).title());
        answer.put("requested_dropoff_title", stops.get(stops.size() - 1).title());
        ArrayNode legs = answer.putArray("legs");
        double totalKm = 0;
        double totalPrice = 0;
        for (int i = 0; i + 1 < path.size(); i++) {
            RiderBackendStandIn.Stop from = path.get(i);
            RiderBackendStandIn.Stop to = path.get(i + 1);
            double km = haversineKm(from.lat(), from.lng(), to.lat(), to.lng());
            double price = price(km);
            totalKm += km;
            totalPrice += price;
            leg(legs, "ride", List.of(from, to), price, i == 0);
        }
        summary(answer, legs.size(), totalKm, totalPrice, Math.max(1, Math.round(totalKm / KM_PER_HOUR * 60)), stops.get(0).title());
        return answer;
    }

    /** A trip's itinerary: a walk to the stop where the rider boards, the line's ride to where they get off, a walk on. */
    private ObjectNode trip(String uuid, BackendState.Trip trip) {
        List<RiderBackendStandIn.Stop> ridden = trip.ridden();
        RiderBackendStandIn.Stop board = ridden.get(0);
        RiderBackendStandIn.Stop alight = ridden.get(ridden.size() - 1);
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "multileg-" + uuid);
        answer.put("requested_pickup_title", trip.origin().title());
        answer.put("requested_dropoff_title", trip.destination().title());
        ArrayNode legs = answer.putArray("legs");
        leg(legs, "walking", List.of(trip.origin(), board), null, true).put("leg_instructions", "Walk to " + board.title());
        leg(legs, "bus", ridden, fare(trip), false).put("line_name", trip.lineId())
                .put("leg_instructions", "Take " + trip.lineId() + " to " + alight.title());
        leg(legs, "walking", List.of(alight, trip.destination()), null, false)
                .put("leg_instructions", "Walk to " + trip.destination().title());
        double totalKm = km(List.of(trip.origin(), board)) + km(ridden) + km(List.of(alight, trip.destination()));
        summary(answer, legs.size(), totalKm, fare(trip), minutes(trip), board.title());
        return answer;
    }

    /** A leg of the type through the stops (its polyline); priced unless the price is null. */
    private static ObjectNode leg(ArrayNode legs, String type, List<RiderBackendStandIn.Stop> stops, Double price, boolean current) {
        RiderBackendStandIn.Stop from = stops.get(0);
        RiderBackendStandIn.Stop to = stops.get(stops.size() - 1);
        ObjectNode leg = legs.addObject();
        leg.put("type", type);
        leg.put("pickup_title", from.title());
        leg.put("dropoff_title", to.title());
        leg.put("destination_title", to.title());
        leg.put("price_str", price == null ? null : money(price));
        leg.put("leg_description", String.format(Locale.US, "%.1f km", km(stops)));
        leg.put("is_current", current);
        leg.putNull("stops");
        ArrayNode polyline = leg.putArray("polyline");
        for (RiderBackendStandIn.Stop stop : stops) polyline.addObject().put("lat", stop.lat()).put("lng", stop.lng());
        leg.putNull("vehicle_live_data");
        return leg;
    }

    /** The total price, the duration, where the trip leaves and its call to action (book the legs). */
    private static void summary(ObjectNode answer, int legs, double totalKm, double totalPrice, long minutes, String leaves) {
        answer.putArray("trip_prices").addObject().put("label", "Total").put("price", money(totalPrice))
                .put("description", String.format(Locale.US, "%d leg(s), %.1f km", legs, totalKm));
        answer.putObject("duration_header").put("label", "Duration").put("text", minutes + " min");
        answer.putObject("scheduled_header").put("label", "Leaves").put("text", leaves);
        answer.putObject("call_to_action").put("button_text", "Book " + legs + " leg(s)").put("type", "BOOK");
    }

    /** A trip's fare: the line's ride, priced by its distance. */
    static double fare(BackendState.Trip trip) {
        return price(km(trip.ridden()));
    }

    /** A trip's minutes: both walks and the ride. */
    static long minutes(BackendState.Trip trip) {
        List<RiderBackendStandIn.Stop> ridden = trip.ridden();
        double walkKm = km(List.of(trip.origin(), ridden.get(0))) + km(List.of(ridden.get(ridden.size() - 1), trip.destination()));
        return Math.max(1, Math.round((walkKm / WALK_KM_PER_HOUR + km(ridden) / KM_PER_HOUR) * 60));
    }

    /** The distance along the stops. */
    static double km(List<RiderBackendStandIn.Stop> stops) {
        double km = 0;
        for (int i = 0; i + 1 < stops.size(); i++) {
            km += haversineKm(stops.get(i).lat(), stops.get(i).lng(), stops.get(i + 1).lat(), stops.get(i + 1).lng());
        }
        return km;
    }

    ObjectNode route(BackendState.Rider rider, JsonNode body) {
        String routeId = Refusal.requireText(body, "route_id");
        List<RiderBackendStandIn.Stop> stops = state.routes.get(routeId);
        if (stops == null) {
            throw Refusal.of(404, "CouldNotGetRiderCurrentRideRouteError", "no route " + routeId);
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "route-" + routeId);
        ArrayNode points = answer.putArray("route_points");
        ArrayNode stopPoints = answer.putArray("stop_points");
        for (int i = 0; i < stops.size(); i++) {
            RiderBackendStandIn.Stop stop = stops.get(i);
            ObjectNode point = points.addObject();
            point.putObject("latlng").put("lat", stop.lat()).put("lng", stop.lng());
            boolean isStop = i < stops.size() - 1;
            point.put("stop_point_id", isStop ? i + 1 : 0);
            if (isStop) stopPoints.addObject().put("id", i + 1).put("title", stop.title());
        }
        answer.put("notify_distance", NOTIFY_METRES);
        return answer;
    }

    static double price(double km) {
        return BASE_FARE + FARE_PER_KM * km;
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
