// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * City calls: the city of a location, and what each stored city offers (service polygon, feature
 * toggles, configuration, share texts, places, whitelisted spots, passenger types). A rider is not
 * needed; the city is the body's city_id, else the one at its location.
 */
final class CityEndpoints {

    /** Beyond this distance from every centre (and outside every polygon) there is no service. */
    private static final double MAX_KM = 100;

    private final BackendState state;
    private final ObjectMapper mapper;

    CityEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    /** /city/get: the city whose polygon holds the location, else the nearest centre within 100 km. */
    ObjectNode getCity(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        ObjectNode answer = uuid("city-" + city.id());
        ObjectNode info = answer.putObject("city_info");
        info.put("city_id", city.id());
        info.set("city_center", point(city.center()));
        return answer;
    }

    /** /rider/configuration/get: the city's flags and side menu. */
    ObjectNode configuration(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        ObjectNode answer = uuid("configuration-" + city.id());
        answer.put("show_next_rides", Boolean.TRUE.equals(city.toggles().get("show_next_rides")));
        answer.put("show_subservice_selector", Boolean.TRUE.equals(city.toggles().get("show_subservice_selector")));
        answer.putObject("integrations");
        answer.putObject("app_configurations").put("display_wav_toggle_in_map", wav(city))
                .put("show_public_transport_line_details", Boolean.TRUE.equals(city.toggles().get("show_public_transport_line_details")))
                .put("swap_address_enabled", Boolean.TRUE.equals(city.toggles().get("swap_address_enabled")));
        answer.set("help_center_configuration", helpCenter(city));
        ObjectNode menu = answer.putObject("menu_metadata").put("city_id", city.id()).put("version", 1);
        ArrayNode rows = menu.putArray("menu_items");
        city.menu().forEach(row -> {
            ObjectNode item = rows.addObject().put("type", row.type()).put("label", row.label());
            if (row.packageName() != null || row.url() != null) {
                item.putObject("action_data").put("package_name", row.packageName()).put("url", row.url());
            }
        });
        ArrayNode consent = answer.putArray("consent_types");
        consent.addObject().put("key", "essential_tracking").put("name", "Essential").put("editable", false)
                .put("description", "What the app needs to book and follow your rides");
        consent.addObject().put("key", "analytics_tracking").put("name", "Analytics").put("editable", true)
                .put("description", "How you use the app, to make it better");
        consent.addObject().put("key", "marketing_tracking").put("name", "Marketing").put("editable", true)
                .put("description", "Offers and news that fit you");
        ObjectNode delete = answer.putObject("announcements").putObject("delete_account_announcement");
        delete.put("title", "Delete your account?").put("body", "Your account, rides and payment methods in "
                + city.name() + " will be deleted. This cannot be undone.");
        delete.putArray("buttons").addObject().put("label", "Delete account").put("action", "OK");
        delete.withArray("buttons").addObject().put("label", "Keep my account").put("action", "DISMISS");
        return answer;
    }

    /** Whether the city offers wheelchair-accessible vehicles (its toggle display_wav_toggle_in_map): the map shows the toggle, accounts carry it. */
    static boolean wav(BackendState.City city) {
        return city != null && Boolean.TRUE.equals(city.toggles().get("display_wav_toggle_in_map"));
    }

    /** The city's support centre: its phone and email (from its name) and its terms page. */
    private ObjectNode helpCenter(BackendState.City city) {
        String name = city.name().toLowerCase(java.util.Locale.ROOT).replace(' ', '-');
        ObjectNode config = mapper.createObjectNode().put("header", "How can we help in " + city.name() + "?");
        ObjectNode items = config.putObject("contact_support_items");
        items.putObject("call_contact_support_details").put("type", "CALL").put("label", "Call us").put("show_additional_default_support_options", true)
                .putArray("options").addObject().put("label", "Call " + city.name()).put("phone", "+97235550" + city.id()).put("is_default", true);
        items.putObject("email_contact_support_details").put("type", "EMAIL").put("label", "Email us").put("show_additional_default_support_options", true)
                .putArray("options").addObject().put("label", "Email " + city.name()).put("email", "support-" + name + "@example.com").put("is_default", true);
        config.putArray("legal_items").addObject().put("label", "Legal")
                .putArray("links").addObject().put("id", "terms").put("label", "Terms of use").put("url", "https://example.com/" + name + "/terms");
        return config;
    }

    /** /feature_toggles/get: the city's toggles under their names. */
    ObjectNode featureToggles(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        ObjectNode answer = uuid("toggles-" + city.id());
        answer.set("feature_toggles", mapper.valueToTree(city.toggles()));
        return answer;
    }

    /** /travel_reasons/get: the reasons the city's riders choose from (none for a city without any). */
    ObjectNode travelReasons(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        ObjectNode answer = uuid("travel-reasons-" + city.id());
        ArrayNode list = answer.putArray("travel_reason_details_list");
        state.travelReasons.getOrDefault(city.id(), java.util.Map.of()).forEach((type, text) ->
                list.addObject().put("travel_reason_type", type).put("travel_reason_text", text));
        return answer;
    }

    /** /share/configurations/get: the city's share text, offered by SMS (referral) and WhatsApp (in ride). */
    ObjectNode shareConfigurations(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        ObjectNode answer = uuid("share-" + city.id());
        answer.put("share_message", city.shareMessage());
        ArrayNode referral = answer.putArray("referral_sharing_options");
        referral.addObject().put("type", "sms").put("share_message", city.shareMessage());
        if (rider != null) {
            answer.put("promo_code", "FRIEND" + rider.id);
            referral.addObject().put("type", "Native").put("share_message", city.shareMessage() + ": use my code FRIEND" + rider.id);
        }
        answer.putArray("in_ride_sharing_options").addObject().put("type", "whatsapp").put("share_message", city.shareMessage());
        answer.putArray("follow_us_options");
        return answer;
    }

    /** /poi/get: the city's places and route stops (bus stops) of the poi_types asked for (all if none), nearest to the location first. */
    ObjectNode pois(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        List<String> types = new ArrayList<>();
        body.path("poi_types").forEach(t -> types.add(t.asText()));
        BackendState.Point from = location(body) != null ? location(body) : city.center();
        List<BackendState.Place> places = new ArrayList<>();
        List<BackendState.Place> kept = new ArrayList<>(city.places());
        // the stops of the stored routes in the city are its bus stops (their poi_id, the stop's title, asks their timetable)
        state.routes.values().forEach(stops -> stops.forEach(stop -> {
            BackendState.Point at = new BackendState.Point(stop.lat(), stop.lng());
            if (city.contains(at) && kept.stream().noneMatch(p -> p.label().equals(stop.title()))) kept.add(new BackendState.Place("bus_stop", stop.title(), at));
        }));
        for (BackendState.Place place : kept) {
            if (types.isEmpty() || types.contains(place.type())) places.add(place);
        }
        places.sort(Comparator.comparingDouble(p -> km(from, p.point())));
        ObjectNode answer = uuid("pois-" + city.id() + "-" + places.size());
        ArrayNode list = answer.putArray("pois");
        for (BackendState.Place place : places) {
            ObjectNode item = list.addObject();
            item.put("poi_type", place.type());
            item.put("poi_id", place.label());
            item.put("name", place.label());
            item.set("location", point(place.point()));
        }
        return answer;
    }

    /** /service_area/get: the city's service polygon (also as the merged one). */
    ObjectNode serviceAreas(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        ObjectNode answer = uuid("service-area-" + city.id());
        ObjectNode polygon = mapper.createObjectNode();
        polygon.put("id", city.id());
        polygon.put("city_id", city.id());
        polygon.put("label", city.name());
        ArrayNode points = polygon.putArray("polygon");
        city.polygon().forEach(p -> points.add(point(p)));
        polygon.put("is_airport", false);
        polygon.put("is_manual_whitelist_selection", false);
        answer.putArray("service_polygons").add(polygon);
        answer.putArray("merged_polygons").add(polygon.deepCopy());
        ArrayNode areas = answer.putArray("polygons");
        // while its manual_whitelist_selection toggle is on, pickups around the city's pickup spots are whitelisted
        if (Boolean.TRUE.equals(city.toggles().get("manual_whitelist_selection"))) {
            for (BackendState.Place place : city.places()) {
                if (!place.type().equals("pickup")) continue;
                ObjectNode area = areas.addObject().put("id", 100 + areas.size()).put("city_id", city.id()).put("label", place.label());
                ArrayNode corners = area.putArray("polygon");
                double lat = place.point().lat(), lng = place.point().lng(), d = 0.004;
                for (double[] c : new double[][] {{-d, -d}, {-d, d}, {d, d}, {d, -d}}) {
                    corners.add(point(new BackendState.Point(lat + c[0], lng + c[1])));
                }
                area.put("is_airport", false).put("is_manual_whitelist_selection", true);
            }
        }
        return answer;
    }

    /** /service_area/manual_selection/whitelists/get: the city's spots of whitelist_type, at most page_size. */
    ObjectNode whitelists(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        String type = Refusal.requireText(body, "whitelist_type");
        int pageSize = body.path("page_size").asInt(0);
        ObjectNode answer = uuid("whitelist-" + city.id() + "-" + type);
        ArrayNode list = answer.putArray("locations");
        for (BackendState.Place place : city.places()) {
            if (!place.type().equals(type) || (pageSize > 0 && list.size() >= pageSize)) continue;
            ObjectNode item = list.addObject();
            item.set("latlng", point(place.point()));
            item.put("label", place.label());
            item.put("description", place.label() + ", " + city.name());
        }
        answer.put("is_service_active", true);
        return answer;
    }

    /** /passengers/types/get: the city's passenger types, one passenger of the first type to start with. */
    ObjectNode passengerTypes(BackendState.Rider rider, JsonNode body) {
        BackendState.City city = city(body);
        ObjectNode answer = uuid("passengers-" + city.id());
        answer.put("title", "Passengers");
        answer.put("confirmation_button_title", "Done");
        ArrayNode list = answer.putArray("plus_one_type_passengers");
        int maximumPassengers = 0;
        for (BackendState.PassengerType type : city.passengerTypes()) {
            maximumPassengers += type.max();
            ObjectNode item = list.addObject();
            item.put("id", type.id());
            item.put("title", type.title());
            item.put("max_passengers_count", type.max());
            item.put("min_passengers_count", list.size() == 1 ? 1 : 0);
            item.put("current_passengers_count", list.size() == 1 ? 1 : 0);
            item.put("is_item", false);
        }
        answer.putArray("plus_one_type_items");
        answer.put("maximum_total_passengers_count", maximumPassengers);
        answer.put("maximum_total_items_count", 0);
        return answer;
    }

    /** The body's city: its city_id if stored, else the city at its location. */
    private BackendState.City city(JsonNode body) {
        BackendState.City byId = state.cities.get(body.path("city_id").asLong(-1));
        if (byId != null) return byId;
        BackendState.Point at = location(body);
        if (at == null) throw Refusal.missing("location");
        BackendState.City city = state.cityAt(at);
        if (city == null || (!city.contains(at) && km(at, city.center()) > MAX_KM)) {
            throw new Refusal(404, "ServiceInactiveError", "no city at " + at.lat() + "," + at.lng(),
                    "There is no service here", null);
        }
        return city;
    }

    private static BackendState.Point location(JsonNode body) {
        JsonNode location = body.get("location");
        if (location == null || !location.hasNonNull("lat") || !location.hasNonNull("lng")) return null;
        return new BackendState.Point(location.get("lat").asDouble(), location.get("lng").asDouble());
    }

    static double km(BackendState.Point a, BackendState.Point b) {
        double dLat = Math.toRadians(b.lat() - a.lat());
        double dLng = Math.toRadians(b.lng() - a.lng());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private ObjectNode point(BackendState.Point p) {
        return mapper.createObjectNode().put("lat", p.lat()).put("lng", p.lng());
    }

    private ObjectNode uuid(String uuid) {
        return mapper.createObjectNode().put("uuid", uuid);
    }
}
