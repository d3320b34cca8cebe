// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Ride calls of a signed-in rider: proposals from an origin to a destination in one served city,
 * priced from the haversine distance (shared: 2.50 + 1.20 per km, half a fare more per extra
 * passenger; private: one and a half times that), each offered for {@link #PROPOSAL_SECONDS}, and a
 * multi-leg proposal for each stored line with a stop within {@link #NEAR_KM} of the origin and a later one
 * within it of the destination (walk, ride the line, walk; its fare is the ride's);
 * accepting one of the rider's open proposals books its ride; a booked ride of the rider can be
 * cancelled once; a heartbeat tells the rider's current ride and the state of the proposal it waits on.
 */
final class RideEndpoints {

    static final long PROPOSAL_SECONDS = 60;
    static final double PRIVATE_FACTOR = 1.5;
    static final double NEAR_KM = 0.5;

    private final BackendState state;
    private final ObjectMapper mapper;

    RideEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    static final long SLOT_SECONDS = 15 * 60;
    static final long LEAD_SECONDS = 30 * 60;
    static final long BOOKING_HORIZON_SECONDS = 24 * 60 * 60;
    static final String DEPARTURE_METHOD = "departure";

    /** /ride/proposal/get */
    ObjectNode proposals(BackendState.Rider rider, JsonNode body) {
        BackendState.Point origin = point(body, "origin");
        BackendState.Point destination = point(body, "destination");
        BackendState.City city = state.cityAt(origin);
        if (city == null || !city.contains(origin)) {
            throw new Refusal(400, "OriginInvalid", "origin is outside the service area", "We don't pick up here yet", null);
        }
        if (!city.contains(destination)) {
            throw new Refusal(400, "RideRequestRefused", "destination is outside " + city.name(), "We don't drop off there yet", null);
        }
        int passengers = Math.max(1, body.path("passengers_count").asInt(1));
        double km = TripEndpoints.haversineKm(origin.lat(), origin.lng(), destination.lat(), destination.lng());
        double shared = TripEndpoints.price(km) * (1 + 0.5 * (passengers - 1));
        long minutes = Math.max(1, Math.round(km / TripEndpoints.KM_PER_HOUR * 60));
        long requestId = state.ids.incrementAndGet();
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "proposals-" + requestId);
        answer.put("request_id", String.valueOf(requestId));
        answer.put("currency", "ILS");
        answer.put("pricing_message", String.format(Locale.US, "%.1f km", km));
        ArrayNode list = answer.putArray("proposals");
        list.add(container(rider, city, origin, destination, km, minutes, shared, "via", "Shared"));
        list.add(container(rider, city, origin, destination, km, minutes, shared * PRIVATE_FACTOR, "via_private", "Private"));
        for (Map.Entry<String, List<RiderBackendStandIn.Stop>> line : state.routes.entrySet()) {
            BackendState.Trip trip = trip(line.getKey(), line.getValue(), origin, destination);
            if (trip != null) list.add(tripContainer(rider, city, trip, origin, destination));
        }
        return answer;
    }

    /**
     * The trip on a line from a stop within {@link #NEAR_KM} of the origin to a later stop within it of the
     * destination (the pair with the shortest walks); null when the line runs near neither pair.
     */
    private static BackendState.Trip trip(String lineId, List<RiderBackendStandIn.Stop> stops,
                                          BackendState.Point origin, BackendState.Point destination) {
        int board = -1;
        int alight = -1;
        double shortest = Double.MAX_VALUE;
        for (int i = 0; i < stops.size(); i++) {
            double walkIn = TripEndpoints.haversineKm(origin.lat(), origin.lng(), stops.get(i).lat(), stops.get(i).lng());
            for (int j = i + 1; j < stops.size(); j++) {
                double walkOut = TripEndpoints.haversineKm(stops.get(j).lat(), stops.get(j).lng(), destination.lat(), destination.lng());
                if (walkIn <= NEAR_KM && walkOut <= NEAR_KM && walkIn + walkOut < shortest) {
                    shortest = walkIn + walkOut;
                    board = i;
                    alight = j;
                }
            }
        }
        if (board < 0) return null;
        return new BackendState.Trip(lineId, new RiderBackendStandIn.Stop("Your pickup", origin.lat(), origin.lng()),
                List.copyOf(stops.subList(board, alight + 1)),
                new RiderBackendStandIn.Stop("Your destination", destination.lat(), destination.lng()));
    }

    /** The multi-leg ("multi_providers") proposal of a trip: its proposal_uuid names the trip's itinerary. */
    private ObjectNode tripContainer(BackendState.Rider rider, BackendState.City city, BackendState.Trip trip,
                                     BackendState.Point origin, BackendState.Point destination) {
        ObjectNode container = container(rider, city, origin, destination, TripEndpoints.km(trip.ridden()),
                TripEndpoints.minutes(trip), TripEndpoints.fare(trip), "public_transport", "Public transport");
        ObjectNode proposal = (ObjectNode) container.get("proposal");
        String uuid = "trip-" + proposal.get("proposal_id").asLong();
        state.trips.put(uuid, trip);
        proposal.put("proposal_type", "multi_providers");
        proposal.put("proposal_uuid", uuid);
        proposal.put("can_show_route", false); // its legs open at once (a route shown first keeps them collapsed)
        container.put("call_to_action_button_text", "See the legs of line " + trip.lineId());
        return container;
    }

    /** /ride/proposal/price_breakdown/get: the parts of a proposal's price as it was offered to this rider. */
    ObjectNode priceBreakdown(BackendState.Rider rider, JsonNode body) {
        long proposalId = Refusal.require(body, "proposal_id").asLong();
        BackendState.Proposal proposal = state.proposals.get(proposalId);
        if (proposal == null || proposal.riderId() != rider.id) {
            throw new Refusal(404, "RideRequestRefused", "no proposal " + proposalId + " of this rider",
                    "This offer is no longer available", null);
        }
        double cost = proposal.rideInfo().path("ride_cost").asDouble();
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "breakdown-" + proposalId);
        ArrayNode lines = answer.putArray("pricing_breakdown");
        lines.addObject().put("title", "Fare (" + proposal.supplier() + ")").put("price", String.format(Locale.US, "%.2f ILS", cost));
        lines.addObject().put("title", "Total").put("price", String.format(Locale.US, "%.2f ILS", cost));
        return answer;
    }

    /**
     * /prescheduling/timeslots/methods/get and /prescheduling/timeslots/get: rides inside a city may be
     * booked now or ahead; the slots open every {@link #SLOT_SECONDS} from the next full slot at least
     * {@link #LEAD_SECONDS} ahead, for {@link #BOOKING_HORIZON_SECONDS}.
     */
    ObjectNode timeslotMethods(BackendState.Rider rider, JsonNode body) {
        requireInCity(body);
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "timeslot-methods-" + state.ids.incrementAndGet());
        answer.putArray("supported_timeslots_methods").add(DEPARTURE_METHOD);
        answer.putArray("booking_types").add("IMMEDIATE").add("PRESCHEDULED");
        return answer;
    }

    ObjectNode timeslots(BackendState.Rider rider, JsonNode body) {
        requireInCity(body);
        long now = System.currentTimeMillis() / 1000;
        long first = ((now + LEAD_SECONDS) / SLOT_SECONDS + 1) * SLOT_SECONDS;
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "timeslots-" + state.ids.incrementAndGet());
        ArrayNode opening = answer.putArray("timeslot_opening_ts");
        for (long t = first; t < now + BOOKING_HORIZON_SECONDS; t += SLOT_SECONDS) opening.add(t);
        answer.put("timeslot_duration_sec", SLOT_SECONDS);
        answer.put("prescheduled_selector_call_to_action", "Schedule ride");
        answer.putArray("booking_types").add("IMMEDIATE").add("PRESCHEDULED");
        answer.put("allow_empty_end_date_timestamp", false);
        return answer;
    }

    private void requireInCity(JsonNode body) {
        BackendState.Point origin = point(body, "origin_geopoint");
        BackendState.City city = state.cityAt(origin);
        if (city == null || !city.contains(origin)) {
            throw new Refusal(400, "OriginInvalid", "origin is outside the service area", "We don't pick up here yet", null);
        }
    }

    /**
     * /ride/prescheduled/validate: the proposals (as for an immediate ride) for a ride booked ahead;
     * its start_ts must be at least {@link #LEAD_SECONDS} away and within {@link #BOOKING_HORIZON_SECONDS}.
     */
    ObjectNode validatePrescheduled(BackendState.Rider rider, JsonNode body) {
        long start = body.path("start_ts").asLong(0);
        long now = System.currentTimeMillis() / 1000;
        if (start < now + LEAD_SECONDS - SLOT_SECONDS || start > now + BOOKING_HORIZON_SECONDS) {
            throw new Refusal(400, "RideRequestRefused", "start_ts " + start + " is not a bookable time",
                    "This time can't be booked", null);
        }
        ObjectNode offered = proposals(rider, body);
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "validate-" + offered.path("request_id").asText());
        answer.put("request_id", offered.path("request_id").asText());
        answer.put("pricing_message", offered.path("pricing_message").asText());
        ArrayNode list = answer.putArray("proposals");
        for (JsonNode container : offered.path("proposals")) {
            if (container.path("proposal").has("proposal_uuid")) continue; // a multi-leg trip is not booked ahead
            ObjectNode proposal = ((ObjectNode) container.get("proposal")).deepCopy();
            proposal.put("proposal_type", "scheduled_rides");
            list.add(proposal);
        }
        return answer;
    }

    /** /ride/prescheduled/book: books the validated proposal for its start time; the pickup window is one slot. */
    ObjectNode bookPrescheduled(BackendState.Rider rider, JsonNode body) {
        ObjectNode booked = accept(rider, body);
        long start = body.path("start_ts").asLong(0);
        state.rides.get(booked.path("ride_id").asLong()).startTs = start;
        long minutes = Math.max(1, Math.round(booked.path("ride_info").path("dropoff").path("eta_time").asLong(0) / 60.0
                - booked.path("ride_info").path("pickup").path("eta_time").asLong(0) / 60.0));
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "prescheduled-" + booked.path("ride_id").asLong());
        answer.put("confirmation_type", "RESERVED");
        answer.put("is_pending_for_assignment", false);
        answer.put("pickup_start_ts", start);
        answer.put("pickup_end_ts", start + SLOT_SECONDS);
        answer.put("dropoff_start_ts", start + minutes * 60);
        answer.put("dropoff_end_ts", start + SLOT_SECONDS + minutes * 60);
        return answer;
    }

    /** /ride/proposal/accept: an immediate ride; refused while the rider has another open ride (a second booking). */
    ObjectNode acceptImmediate(BackendState.Rider rider, JsonNode body) {
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.riderId == rider.id && !ride.cancelled && !"COMPLETED".equals(ride.status)) {
                throw new Refusal(409, "DoubleBookingError", "rider already has ride " + ride.id + " open",
                        "You already have a ride booked", null);
            }
        }
        return accept(rider, body);
    }

    /** Books the rider's open proposal (immediate or prescheduled). */
    ObjectNode accept(BackendState.Rider rider, JsonNode body) {
        long proposalId = Refusal.require(body, "proposal_id").asLong();
        BackendState.Proposal proposal = state.proposals.get(proposalId);
        if (proposal == null || proposal.riderId() != rider.id) {
            throw new Refusal(404, "ProposalAcceptanceRefused", "no proposal " + proposalId + " of this rider",
                    "This offer is no longer available", null);
        }
        if (System.currentTimeMillis() > proposal.expiresAtMillis()) {
            throw new Refusal(409, "ProposalAcceptanceRefused", "proposal " + proposalId + " expired",
                    "This offer has expired", null);
        }
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.proposalId == proposalId) {
                throw new Refusal(409, "DoubleBookingError", "proposal " + proposalId + " was already booked",
                        "This ride is already booked", null);
            }
        }
        BackendState.Ride ride = new BackendState.Ride(state.ids.incrementAndGet(), rider.id, proposalId, proposal.supplier());
        state.rides.put(ride.id, ride);
        if (!state.driversAvailable) ride.status = "SEARCHING_FOR_DRIVER";
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "ride-" + ride.id);
        answer.put("ride_id", ride.id);
        answer.put("ride_supplier", proposal.supplier());
        answer.set("ride_info", proposal.rideInfo().deepCopy());
        return answer;
    }

    /** /ride/cancel */
    ObjectNode cancel(BackendState.Rider rider, JsonNode body) {
        long rideId = Refusal.require(body, "ride_id").asLong();
        BackendState.Ride ride = state.rides.get(rideId);
        if (ride == null || ride.riderId != rider.id) {
            throw new Refusal(404, "RideRequestRefused", "no ride " + rideId + " of this rider", "This ride was not found", null);
        }
        if (ride.cancelled) {
            throw new Refusal(409, "RideRequestRefused", "ride " + rideId + " is already cancelled", "This ride is already cancelled", null);
        }
        ride.cancelled = true;
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "cancel-" + rideId);
        answer.put("ride_id", rideId);
        return answer;
    }

    /** The tips offered for a ride, in cents. */
    static final int[] TIP_OPTIONS_CENTS = {500, 1000, 1500};
    static final int MAX_TIP_CENTS = 10_000;

    /**
     * /ride/tip/set: stores the tip the rider chose for a ride of theirs that is not cancelled, one of
     * {@link #TIP_OPTIONS_CENTS} by chosen_index or custom_cents_amount (1 to {@link #MAX_TIP_CENTS}); with neither it
     * stores nothing; answers the offer with the stored choice.
     */
    ObjectNode tip(BackendState.Rider rider, JsonNode body) {
        long rideId = Refusal.require(body, "ride_id").asLong();
        BackendState.Ride ride = state.rides.get(rideId);
        if (ride == null || ride.riderId != rider.id || ride.cancelled) {
            throw new Refusal(404, "RideRequestRefused", "no open ride " + rideId + " of this rider", "This ride was not found", null);
        }
        JsonNode index = body.get("chosen_index");
        JsonNode custom = body.get("custom_cents_amount");
        if (index != null && !index.isNull() && index.asInt(-1) >= 0 && index.asInt(-1) < TIP_OPTIONS_CENTS.length) {
            ride.tipCents = TIP_OPTIONS_CENTS[index.asInt()];
        } else if (custom != null && !custom.isNull() && custom.asInt(0) > 0 && custom.asInt(0) <= MAX_TIP_CENTS) {
            ride.tipCents = custom.asInt();
        } else if ((index != null && !index.isNull()) || (custom != null && !custom.isNull())) {
            throw Refusal.of(400, "InvalidRequest", "a tip needs chosen_index or custom_cents_amount in range");
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "tip-" + rideId);
        answer.put("title", "Thank your driver");
        answer.put("currency", "ILS");
        ArrayNode options = answer.putArray("tipping_objects");
        for (int cents : TIP_OPTIONS_CENTS) {
            options.addObject().put("title", String.format(Locale.US, "%.2f ILS", cents / 100.0)).put("amount_cents", cents);
        }
        int chosen = ride.tipCents == null ? -1 : java.util.Arrays.stream(TIP_OPTIONS_CENTS).boxed().toList().indexOf(ride.tipCents);
        if (chosen >= 0) answer.put("chosen_index", chosen);
        answer.put("is_pre_selected", chosen >= 0);
        return answer;
    }

    /** /ride/rating/get: the rider's latest completed ride that is not rated yet (no ride_id when none waits). */
    ObjectNode rideToRate(BackendState.Rider rider, JsonNode body) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "rate-" + state.ids.incrementAndGet());
        BackendState.Ride toRate = null;
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.riderId == rider.id && "COMPLETED".equals(ride.status) && ride.rating == null) toRate = ride;
        }
        if (toRate != null) answer.put("ride_id", toRate.id);
        return answer;
    }

    /** /ride/rating/send: stores 1 to 5 stars for a completed ride of the rider, once. */
    ObjectNode rate(BackendState.Rider rider, JsonNode body) {
        long rideId = Refusal.require(body, "ride_id").asLong();
        int rating = Refusal.require(body, "rating").asInt(0);
        BackendState.Ride ride = state.rides.get(rideId);
        if (ride == null || ride.riderId != rider.id) {
            throw new Refusal(404, "RideRequestRefused", "no ride " + rideId + " of this rider", "This ride was not found", null);
        }
        if (!"COMPLETED".equals(ride.status) || ride.rating != null) {
            throw new Refusal(409, "RideRequestRefused", "ride " + rideId + " is not a completed, unrated ride",
                    "This ride can't be rated", null);
        }
        if (rating < 1 || rating > 5) throw Refusal.of(400, "InvalidRequest", "rating must be 1 to 5");
        ride.rating = rating;
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "rated-" + rideId);
        answer.put("ride_id", rideId);
        answer.put("rating", rating);
        return answer;
    }

    /**
     * /ride/proposal/cancel: withdraws the rider's proposal; a booked one (the rider cancels while waiting for the
     * driver) cancels its ride until the rider is on board; refused after that or for another rider's.
     */
    ObjectNode cancelProposal(BackendState.Rider rider, JsonNode body) {
        long proposalId = Refusal.require(body, "proposal_id").asLong();
        BackendState.Proposal proposal = state.proposals.get(proposalId);
        if (proposal == null || proposal.riderId() != rider.id) {
            throw new Refusal(404, "RideRequestRefused", "no proposal " + proposalId + " of this rider",
                    "This offer is no longer available", null);
        }
        BackendState.Ride booked = null;
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.proposalId == proposalId) booked = ride;
        }
        if (booked == null) {
            state.proposals.remove(proposalId);
        } else if (booked.cancelled || !("SEARCHING_FOR_DRIVER".equals(booked.status) || "ACCEPTED".equals(booked.status))) {
            throw new Refusal(409, "RideRequestRefused", "ride " + booked.id + " of proposal " + proposalId + " is "
                    + (booked.cancelled ? "cancelled" : booked.status), "This ride can no longer be cancelled", null);
        } else {
            booked.cancelled = true;
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "cancel-proposal-" + proposalId);
        return answer;
    }

    /** /ride/prescheduled/get: the rider's booked rides that are neither cancelled nor completed, with their pickup windows. */
    ObjectNode prescheduledRides(BackendState.Rider rider, JsonNode body) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "prescheduled-rides-" + rider.id);
        ArrayNode list = answer.putArray("prescheduled_recurring_series_rides");
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.riderId == rider.id && !ride.cancelled && !"COMPLETED".equals(ride.status)) {
                ObjectNode details = list.addObject().put("id", ride.id).putObject("prescheduled_recurring_series_ride_details");
                details.put("display_status", ride.status);
                if (ride.startTs != null) details.put("opening_timeslot_ts", ride.startTs).put("closing_timeslot_ts", ride.startTs + SLOT_SECONDS);
            }
        }
        return answer;
    }

    /**
     * /ride/history/get: the rider's past rides (completed or cancelled), the latest first, each with its pickup time,
     * its pickup and drop-off (the nearest place the city keeps within {@link #PLACE_KM}, else the city), how it ended
     * and its price, as booked.
     */
    ObjectNode history(BackendState.Rider rider, JsonNode body) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "history-" + rider.id + "-" + state.ids.incrementAndGet());
        ArrayNode list = answer.putArray("rides");
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.riderId != rider.id || !(ride.cancelled || "COMPLETED".equals(ride.status))) continue;
            ObjectNode row = list.insertObject(0).put("ride_id", ride.id).put("display_status", ride.cancelled ? "Cancelled" : "Completed");
            BackendState.Proposal booked = state.proposals.get(ride.proposalId);
            if (booked == null) {
                if (ride.startTs != null) row.put("pickup_ts", ride.startTs);
                continue;
            }
            JsonNode info = booked.rideInfo();
            row.put("pickup_ts", ride.startTs != null ? ride.startTs : info.path("pickup").path("eta_time").asLong());
            row.put("origin", placeName(info.path("pickup").path("location")));
            row.put("destination", placeName(info.path("dropoff").path("location")));
            row.put("ride_cost", info.path("ride_cost").asDouble()).put("currency", "ILS");
        }
        return answer;
    }

    static final double PLACE_KM = 0.5;

    /** The name of the city's place nearest to a ride's location within {@link #PLACE_KM}, else the location's description. */
    private String placeName(JsonNode location) {
        double lat = location.path("latlng").path("lat").asDouble(), lng = location.path("latlng").path("lng").asDouble();
        String name = location.path("description").asText("");
        double best = PLACE_KM;
        for (BackendState.Place place : state.cityAt(new BackendState.Point(lat, lng)).places()) {
            double km = TripEndpoints.haversineKm(lat, lng, place.point().lat(), place.point().lng());
            if (km <= best) {
                best = km;
                name = place.label();
            }
        }
        return name;
    }

    /**
     * /ride/prescheduled/series/cancel: cancels the rider's booked ride and every later ride booked
     * from the same proposal (the rides of its series); refused for another rider's ride.
     */
    ObjectNode cancelSeries(BackendState.Rider rider, JsonNode body) {
        long rideId = Refusal.require(body, "ride_id").asLong();
        BackendState.Ride first = state.rides.get(rideId);
        if (first == null || first.riderId != rider.id) {
            throw new Refusal(404, "RideRequestRefused", "no ride " + rideId + " of this rider", "This ride was not found", null);
        }
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.riderId == rider.id && ride.id >= rideId && ride.proposalId == first.proposalId) {
                ride.cancelled = true;
            }
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "cancel-series-" + rideId);
        answer.put("ride_id", rideId);
        return answer;
    }

    /**
     * /ride/heartbeat: the rider's latest booked ride that is neither cancelled nor completed (its status, with the ride_info
 * and supplier it was booked with), and for the
     * proposal_id it waits on, SEARCHING_FOR_DRIVER while open, NO_AVAILABLE_DRIVER once expired.
     */
    ObjectNode heartbeat(BackendState.Rider rider, JsonNode body) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "heartbeat-" + state.ids.incrementAndGet());
        BackendState.Ride current = null;
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.riderId == rider.id && !ride.cancelled && !"COMPLETED".equals(ride.status)) current = ride;
        }
        if (current != null) {
            ObjectNode details = answer.putObject("current_ride_details").put("ride_id", current.id).put("ride_status", current.status);
            BackendState.Proposal booked = state.proposals.get(current.proposalId);
            if (booked != null) details.set("ride_info", assigned(current, booked.rideInfo().deepCopy()));
            answer.put("ride_supplier", current.supplier);
        }
        JsonNode proposalId = body.get("proposal_id");
        BackendState.Proposal proposal = proposalId == null || proposalId.isNull() ? null : state.proposals.get(proposalId.asLong());
        if (proposal != null && proposal.riderId() == rider.id && !booked(proposal.id())) {
            answer.put("pending_ride_status", System.currentTimeMillis() > proposal.expiresAtMillis()
                    ? "NO_AVAILABLE_DRIVER" : "SEARCHING_FOR_DRIVER");
        }
        return answer;
    }

    static final String[][] DRIVERS = {{"Dana", "Levi"}, {"Yossi", "Cohen"}, {"Noa", "Mizrahi"}};

    /** A booked ride's driver and vehicle (by its id), its pickup ETA as header and the cancel button's text. */
    private ObjectNode assigned(BackendState.Ride ride, ObjectNode info) {
        String[] driver = DRIVERS[(int) (ride.id % DRIVERS.length)];
        info.putObject("driver_info").putObject("name").put("first_name", driver[0]).put("last_name", driver[1]);
        info.putObject("van_info").put("plate_number", String.format(Locale.US, "%03d-%02d-%03d", ride.id % 1000, ride.riderId % 100, ride.proposalId % 1000))
                .put("van_model", "VIA_PRIVATE".equals(ride.supplier) ? "Toyota Camry" : "Mercedes Vito");
        info.put("header", "Pickup in " + info.path("pickup").path("eta_description").asText());
        info.put("cancel_ride_button_text", "Cancel ride");
        info.put("driver_id", ride.id % DRIVERS.length + 1);
        JsonNode at = info.path("pickup").path("location").path("latlng");
        BackendState.City city = state.cityAt(new BackendState.Point(at.path("lat").asDouble(), at.path("lng").asDouble()));
        info.put("show_tipping", "BOARDED".equals(ride.status) && city != null && Boolean.TRUE.equals(city.toggles().get("tipping_enabled")));
        return info;
    }

    private boolean booked(long proposalId) {
        for (BackendState.Ride ride : state.rides.values()) {
            if (ride.proposalId == proposalId) return true;
        }
        return false;
    }

    private ObjectNode container(BackendState.Rider rider, BackendState.City city, BackendState.Point origin,
                                 BackendState.Point destination, double km, long minutes, double price,
                                 String supplier, String label) {
        long id = state.ids.incrementAndGet();
        ObjectNode info = mapper.createObjectNode();
        info.set("pickup", task(origin, city, 0));
        info.set("dropoff", task(destination, city, minutes));
        info.put("ride_cost", Math.round(price * 100) / 100.0);
        info.put("duration", minutes + " min");
        info.put("time_display_type", "PICKUP_ETA");
        state.proposals.put(id, new BackendState.Proposal(id, rider.id, supplier, info,
                System.currentTimeMillis() + PROPOSAL_SECONDS * 1000));
        ObjectNode proposal = mapper.createObjectNode();
        proposal.put("proposal_id", id);
        proposal.put("proposal_type", "immediate");
        proposal.put("time_to_expiry", PROPOSAL_SECONDS);
        proposal.set("ride_info", info);
        proposal.put("ride_supplier", supplier);
        proposal.put("currency", "ILS");
        proposal.put("ride_category_label", label);
        proposal.put("can_show_route", true);
        ObjectNode container = mapper.createObjectNode();
        container.put("type", "IMMEDIATE");
        container.set("proposal", proposal);
        container.put("ride_supplier", supplier);
        container.put("currency", "ILS");
        container.put("ride_category_label", label);
        container.put("call_to_action_button_text", String.format(Locale.US, "Book %s ride (%.1f km)", label.toLowerCase(Locale.US), km));
        return container;
    }

    /** A pickup or drop-off: its place in the city and when it happens, in minutes from now. */
    private ObjectNode task(BackendState.Point p, BackendState.City city, long inMinutes) {
        ObjectNode task = mapper.createObjectNode();
        ObjectNode place = task.putObject("location");
        place.putObject("latlng").put("lat", p.lat()).put("lng", p.lng());
        place.put("description", city.name());
        task.put("eta_time", System.currentTimeMillis() / 1000 + inMinutes * 60);
        task.put("eta_description", inMinutes + " min");
        return task;
    }

    private static BackendState.Point point(JsonNode body, String field) {
        JsonNode p = Refusal.require(body, field);
        if (!p.hasNonNull("lat") || !p.hasNonNull("lng")) throw Refusal.missing(field);
        return new BackendState.Point(p.get("lat").asDouble(), p.get("lng").asDouble());
    }
}
