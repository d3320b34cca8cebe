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
 * stops, priced from the haversine distance; a round trip adds the legs back. /ride/route/get: the
 * points of a stored route, each stop but the last a stop point.
 */
final class TripEndpoints {

    static final double BASE_FARE = 2.50;
    static final double FARE_PER_KM = 1.20;
    static final double KM_PER_HOUR = 30.0;
    static final int NOTIFY_METRES = 300;

    private final BackendState state;
    private final ObjectMapper mapper;

    TripEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    ObjectNode multileg(BackendState.Rider rider, JsonNode body) {
        String routeId = Refusal.requireText(body, "route_id");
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
            ObjectNode leg = legs.addObject();
            leg.put("type", "ride");
            leg.put("pickup_title", from.title());
            leg.put("dropoff_title", to.title());
            leg.put("destination_title", to.title());
            leg.put("price_str", money(price));
            leg.put("leg_description", String.format(Locale.US, "%.1f km", km));
            leg.put("is_current", i == 0);
            leg.putNull("stops");
            ArrayNode polyline = leg.putArray("polyline");
            polyline.addObject().put("lat", from.lat()).put("lng", from.lng());
            polyline.addObject().put("lat", to.lat()).put("lng", to.lng());
            leg.putNull("vehicle_live_data");
        }
        ArrayNode prices = answer.putArray("trip_prices");
        prices.addObject().put("label", "Total").put("price", money(totalPrice))
                .put("description", String.format(Locale.US, "%d leg(s), %.1f km", legs.size(), totalKm));
        ObjectNode duration = answer.putObject("duration_header");
        duration.put("label", "Duration");
        duration.put("text", Math.max(1, Math.round(totalKm / KM_PER_HOUR * 60)) + " min");
        answer.putObject("scheduled_header").put("label", "Leaves").put("text", stops.get(0).title());
        answer.putObject("call_to_action").put("button_text", "Book " + legs.size() + " leg(s)").put("type", "BOOK");
        return answer;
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
