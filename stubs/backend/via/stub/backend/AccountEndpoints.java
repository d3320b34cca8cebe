// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** Account calls: delete, logout, change password, concessions, app events. */
final class AccountEndpoints {

    private final BackendState state;
    private final ObjectMapper mapper;

    AccountEndpoints(BackendState state, ObjectMapper mapper) {
        this.state = state;
        this.mapper = mapper;
    }

    /** /account/rider/delete: the account is gone; its identity is refused from now on. */
    ObjectNode delete(BackendState.Rider rider, JsonNode body) {
        rider.deleted = true;
        rider.token = null;
        return uuid("deleted-" + rider.id);
    }

    /** /account/rider/logout: the token is revoked. */
    ObjectNode logout(BackendState.Rider rider, JsonNode body) {
        rider.token = null;
        return uuid("logout-" + rider.id);
    }

    /** /account/rider/password/change: checks the current password, stores the new one, hands a new token. */
    ObjectNode changePassword(BackendState.Rider rider, JsonNode body) {
        String current = Refusal.requireText(body, "current_password");
        String next = Refusal.requireText(body, "new_password");
        if (!current.equals(rider.password)) {
            throw new Refusal(403, "ContactDataInvalid", "current password does not match",
                    "The current password is wrong", null);
        }
        rider.password = next;
        rider.token = state.newToken(rider.id);
        ObjectNode answer = uuid("password-" + rider.id);
        answer.put("message", "Password changed");
        answer.set("new_identity", identity(rider));
        return answer;
    }

    /** /account/rider/concessions/get: the offer with this rider's settings. */
    ObjectNode getConcessions(BackendState.Rider rider, JsonNode body) {
        checkRiderId(rider, body);
        return concessions(rider, "concessions-" + rider.id);
    }

    /**
     * /account/rider/concessions/set: switches one concession; switching on needs a value for each
     * non-optional field of the concession, of the field's length.
     */
    ObjectNode setConcession(BackendState.Rider rider, JsonNode body) {
        checkRiderId(rider, body);
        String id = Refusal.requireText(body, "concession_id");
        boolean enabled = Refusal.require(body, "is_enabled").asBoolean();
        BackendState.Concession concession = state.concessionOffer.get(id);
        if (concession == null) throw Refusal.of(404, "InvalidRequest", "no concession " + id);
        Map<String, String> given = new LinkedHashMap<>();
        JsonNode fields = body.get("fields");
        if (fields != null && fields.isArray()) {
            for (JsonNode item : fields) item.fields().forEachRemaining(e -> given.put(e.getKey(), e.getValue().asText()));
        }
        if (enabled) {
            for (BackendState.Concession.Field field : concession.fields()) {
                String value = given.get(field.serverKey());
                if (value == null || value.isEmpty()) {
                    if (field.optional()) continue;
                    throw Refusal.missing(field.serverKey());
                }
                if (value.length() < field.minLength() || value.length() > field.maxLength()) {
                    throw new Refusal(400, "ContactDataInvalid", field.serverKey() + " must have "
                            + field.minLength() + ".." + field.maxLength() + " characters", field.title() + " is not valid", null);
                }
            }
        }
        BackendState.ConcessionSetting setting = rider.concessions.computeIfAbsent(id, k -> new BackendState.ConcessionSetting());
        setting.enabled = enabled;
        setting.values.putAll(given);
        return concessions(rider, "concession-" + id + "-" + enabled);
    }

    /** /app/event/send: the event is stored with its type and info. */
    ObjectNode sendAppEvent(BackendState.Rider rider, JsonNode body) {
        String type = Refusal.requireText(body, "event_type");
        JsonNode info = Refusal.require(body, "event_info");
        if (!info.isObject()) throw Refusal.missing("event_info");
        @SuppressWarnings("unchecked")
        Map<String, Object> values = mapper.convertValue(info, Map.class);
        state.events.add(new BackendState.AppEvent(rider.id, type, values));
        return uuid("event-" + state.events.size() + "-" + type);
    }

    ObjectNode identity(BackendState.Rider rider) {
        ObjectNode who = mapper.createObjectNode();
        who.put("id", rider.id);
        who.put("auth_token", rider.token);
        who.put("account_type", rider.accountType);
        return who;
    }

    private ObjectNode concessions(BackendState.Rider rider, String uuid) {
        ObjectNode answer = uuid(uuid);
        ArrayNode list = answer.putArray("concessions_settings");
        for (BackendState.Concession concession : state.concessionOffer.values()) {
            BackendState.ConcessionSetting setting = rider.concessions.get(concession.id());
            ObjectNode item = list.addObject();
            item.put("id", concession.id());
            item.put("name", concession.name());
            item.put("description", concession.description());
            item.put("is_enabled", setting != null && setting.enabled);
            item.put("is_editable", true);
            ArrayNode dynamic = item.putArray("dynamic_fields");
            for (BackendState.Concession.Field field : concession.fields()) {
                ObjectNode f = dynamic.addObject();
                f.put("server_key", field.serverKey());
                f.put("title", field.title());
                f.put("value", setting == null ? null : setting.values.get(field.serverKey()));
                f.put("min_length", field.minLength());
                f.put("max_length", field.maxLength());
                f.put("is_optional", field.optional());
            }
        }
        return answer;
    }

    /** A rider_id in the body, when given, must be the asking rider's. */
    static void checkRiderId(BackendState.Rider rider, JsonNode body) {
        JsonNode riderId = body.get("rider_id");
        if (riderId != null && !riderId.isNull() && riderId.asLong() != rider.id) {
            throw Refusal.auth("rider " + rider.id + " may not ask for rider " + riderId.asLong());
        }
    }

    private ObjectNode uuid(String uuid) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("uuid", uuid);
        return answer;
    }
}
