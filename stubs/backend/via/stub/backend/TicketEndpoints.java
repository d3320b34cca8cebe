// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Ticket calls: the rider's tickets, adding a scanned one, buying some. */
final class TicketEndpoints {

    private final BackendState state;
    private final ObjectMapper mapper;

    TicketEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    /** /tickets/get: the stored tickets of the rider (the app reads only uuid so far; "tickets" lists them). */
    ObjectNode get(BackendState.Rider rider, JsonNode body) {
        AccountEndpoints.checkRiderId(rider, body);
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "tickets-" + rider.id + "-" + rider.tickets.size());
        ArrayNode list = answer.putArray("tickets");
        for (BackendState.Ticket ticket : rider.tickets.values()) {
            ObjectNode item = list.addObject();
            item.put("id", ticket.id);
            item.put("type", ticket.type);
            item.put("activated", ticket.activated);
            item.set("details", mapper.valueToTree(ticket.details));
        }
        return answer;
    }

    /**
     * /tickets/existing/add: ticket_details is a non-empty list of {name, value}; the ticket's id is
     * the value named "ticket_id" (else all values joined). A ticket the rider already has is not
     * added again ("already_added").
     */
    ObjectNode addExisting(BackendState.Rider rider, JsonNode body) {
        JsonNode list = Refusal.require(body, "ticket_details");
        if (!list.isArray() || list.isEmpty()) throw Refusal.missing("ticket_details");
        Map<String, String> details = new LinkedHashMap<>();
        for (JsonNode item : list) {
            details.put(Refusal.requireText(item, "name"), Refusal.requireText(item, "value"));
        }
        String id = details.containsKey("ticket_id") ? details.get("ticket_id") : String.join("-", details.values());
        boolean known = rider.tickets.containsKey(id);
        BackendState.Ticket ticket = known ? rider.tickets.get(id) : new BackendState.Ticket(id, "scanned", details);
        rider.tickets.put(id, ticket);

        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "ticket-add-" + id);
        answer.put("validation_status", known ? "already_added" : "validated");
        ObjectNode t = answer.putObject("ticket_details");
        t.put("id", ticket.id);
        t.put("activated", ticket.activated);
        ObjectNode announcement = answer.putObject("announcement");
        announcement.put("title", known ? "Ticket already added" : "Ticket added");
        announcement.put("body", "You have " + rider.tickets.size() + " ticket(s)");
        announcement.putArray("buttons").addObject().put("label", known ? "OK" : "See my tickets").put("action", "OK");
        return answer;
    }

    /** /tickets/purchase: "tickets" maps a ticket type to a count (at least 1); that many tickets are stored. */
    ObjectNode purchase(BackendState.Rider rider, JsonNode body) {
        JsonNode tickets = Refusal.require(body, "tickets");
        if (!tickets.isObject() || tickets.isEmpty()) throw Refusal.missing("tickets");
        List<String> bought = new ArrayList<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = tickets.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            if (!entry.getValue().canConvertToInt() || entry.getValue().asInt() < 1) {
                throw Refusal.of(400, "InvalidRequest", "count of " + entry.getKey() + " must be at least 1");
            }
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = tickets.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            for (int i = 0; i < entry.getValue().asInt(); i++) {
                String id = entry.getKey() + "-" + state.ids.incrementAndGet();
                rider.tickets.put(id, new BackendState.Ticket(id, entry.getKey(), Map.of()));
                bought.add(id);
            }
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", "purchase-" + rider.id + "-" + bought.size());
        ArrayNode ids = answer.putArray("ticket_ids");
        bought.forEach(ids::add);
        return answer;
    }
}
