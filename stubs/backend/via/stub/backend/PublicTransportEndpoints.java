// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

/**
 * Public transport over the stored routes, each route being a line that leaves its first stop
 * every {@link #HEADWAY_SECONDS} from midnight UTC and drives at {@link TripEndpoints#KM_PER_HOUR}.
 * /public_transit/timetable/get: the next departures from the station whose title is the poi_id,
 * on every line that stops there. /trip/line/get: a line's stops with their planned departures for
 * the run that leaves the rider's stop at the asked time.
 */
final class PublicTransportEndpoints {

    static final long HEADWAY_SECONDS = 15 * 60;
    static final int DEPARTURES = 3;

    private final BackendState state;
    private final ObjectMapper mapper;

    PublicTransportEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    ObjectNode timetable(BackendState.Rider rider, JsonNode body) {
        String station = Refusal.requireText(body, "poi_id");
        long after = body.hasNonNull("timestamp") ? body.get("timestamp").asLong() : System.currentTimeMillis() / 1000;
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "timetable-" + state.ids.incrementAndGet());
        answer.put("timezone", "UTC");
        answer.put("departure_message", "Departs");
        ArrayNode items = answer.putArray("items");
        for (Map.Entry<String, List<RiderBackendStandIn.Stop>> line : state.routes.entrySet()) {
            List<RiderBackendStandIn.Stop> stops = line.getValue();
            for (int i = 0; i + 1 < stops.size(); i++) {
                if (!stops.get(i).title().equals(station)) continue;
                long offset = secondsFromStart(stops, i);
                // The first run whose departure from this stop is at or after the asked time.
                long run = Math.floorDiv(after - offset + HEADWAY_SECONDS - 1, HEADWAY_SECONDS);
                for (int n = 0; n < DEPARTURES; n++) {
                    long departure = (run + n) * HEADWAY_SECONDS + offset;
                    ObjectNode item = items.addObject();
                    item.put("line_id", line.getKey());
                    item.put("stop_sequence_in_line", i);
                    item.put("header", "To " + stops.get(stops.size() - 1).title());
                    item.put("footer", line.getKey());
                    item.put("agency", "City lines");
                    item.putNull("line_color");
                    item.put("transportation_type", "bus");
                    item.put("from_timestamp", departure);
                    item.put("to_timestamp", departure + HEADWAY_SECONDS);
                    item.put("is_real_time", false);
                    item.put("select_button_text", "Select");
                    item.putNull("select_button_hide_text");
                    item.put("show_select_button", true);
                }
            }
        }
        return answer;
    }

    ObjectNode lineInfo(BackendState.Rider rider, JsonNode body) {
        String lineId = Refusal.requireText(body, "line_id");
        List<RiderBackendStandIn.Stop> stops = state.routes.get(lineId);
        if (stops == null) throw Refusal.of(404, "InvalidRequest", "no line " + lineId);
        int current = body.path("stop_sequence_in_line").asInt(0);
        if (current < 0 || current >= stops.size()) throw Refusal.of(400, "InvalidRequest", "no stop " + current + " on " + lineId);
        long at = body.hasNonNull("timestamp") ? body.get("timestamp").asLong() : System.currentTimeMillis() / 1000;
        // The run that leaves the rider's stop at or after the asked time.
        long offset = secondsFromStart(stops, current);
        long start = Math.floorDiv(at - offset + HEADWAY_SECONDS - 1, HEADWAY_SECONDS) * HEADWAY_SECONDS;
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "line-" + lineId + "-" + start);
        ArrayNode list = answer.putArray("stops");
        for (int i = 0; i < stops.size(); i++) {
            RiderBackendStandIn.Stop stop = stops.get(i);
            ObjectNode item = list.addObject();
            item.put("name", stop.title());
            item.put("planned_departure_ts", start + secondsFromStart(stops, i));
            item.put("is_real_time", false);
            item.put("is_current_stop", i == current);
            item.putObject("location").put("lat", stop.lat()).put("lng", stop.lng());
            ArrayNode polyline = item.putArray("polyline");
            polyline.addObject().put("lat", stop.lat()).put("lng", stop.lng());
            if (i + 1 < stops.size()) {
                polyline.addObject().put("lat", stops.get(i + 1).lat()).put("lng", stops.get(i + 1).lng());
            }
        }
        return answer;
    }

    private static long secondsFromStart(List<RiderBackendStandIn.Stop> stops, int index) {
        double km = 0;
        for (int i = 0; i < index; i++) {
            RiderBackendStandIn.Stop a = stops.get(i);
            RiderBackendStandIn.Stop b = stops.get(i + 1);
            km += TripEndpoints.haversineKm(a.lat(), a.lng(), b.lat(), b.lng());
        }
        return Math.round(km / TripEndpoints.KM_PER_HOUR * 3600);
    }
}
