/*
 * Maps the server's error answers and calls that got no answer to APIError objects. Error kinds
 * are registered up front: register links an error_type to a Factory, and registerTransportError
 * sets the single factory for failed transports. parse and transportError then read these
 * registrations. An error parsed before its kind is registered comes out as a plain APIError.
 * Registration and parsing may run on different threads.
 */
package via.rider.infra.frontend.error;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Turns the server's error answer into an {@link APIError}. The server answers every refused call
 * with a non-2xx status and one JSON shape:
 * <pre>
 * {
 *   "error_type":     "AuthError",            // names the kind; selects the APIError subclass
 *   "message":        "token expired",        // for logs (Exception message)
 *   "frontend_error": "Please log in again",  // optional text to show the rider
 *   "announcement":   {"title": ..., "body": ..., "buttons": [...]}   // optional dialog
 * }
 * </pre>
 * An unknown or missing error_type, or a body that is not this JSON, gives a plain APIError
 * (e.g. a call refused for a missing required field: {"error_type": "InvalidRequest", ...}).
 */
public final class APIErrorParser {

    /** Builds the APIError subclass of one error_type. */
    public interface Factory {
        APIError create(String message, @Nullable String frontendError, @Nullable Announcement announcement);
    }

    /**
     * This is a ConcurrentHashMap, so a null error type or factory throws NullPointerException.
     * Registering a type again replaces its factory.
     */
    private static final Map<String, Factory> REGISTRY = new ConcurrentHashMap<>();

    private APIErrorParser() {
    }

    public static void register(String errorType, Factory factory) {
        REGISTRY.put(errorType, factory);
    }

    /** Key under which the factory of transport failures (no answer from the server) is registered. */
    public static final String TRANSPORT_ERROR = "__transport__";

    /** Factory of the error for a call that got no answer (network down, timeout, unreadable body). */
    public interface TransportFactory {
        APIError create(Throwable cause);
    }

    private static volatile TransportFactory transportFactory;

    public static void registerTransportError(TransportFactory factory) {
        transportFactory = factory;
    }

    public static APIError transportError(Throwable cause) {
        // An APIError passed as cause is returned unchanged, so an error that is already mapped is
        // not wrapped a second time.
        if (cause instanceof APIError) return (APIError) cause;
        // The factory is read once into a local, so the null check and the call use the same
        // factory even if another thread replaces it meanwhile.
        TransportFactory f = transportFactory;
        return f != null ? f.create(cause) : new APIError(cause);
    }

    public static boolean isRegistered(String errorType) {
        return REGISTRY.containsKey(errorType);
    }

    public static APIError parse(ObjectMapper mapper, int httpCode, @Nullable String body) {
        String fallback = "HTTP " + httpCode;
        // Traces: a null or "  " body with code 503 gives "HTTP 503". Body "Bad Gateway" with code
        // 502 fails to parse and gives "HTTP 502: Bad Gateway". A JSON array or a bare string
        // takes the same path as unreadable text.
        if (body == null || body.trim().isEmpty()) {
            return new APIError(fallback);
        }
        JsonNode node;
        try {
            node = mapper.readTree(body);
        } catch (Exception e) {
            return new APIError(fallback + ": " + body);
        }
        if (node == null || !node.isObject()) {
            return new APIError(fallback + ": " + body);
        }
        String type = text(node, "error_type");
        String message = text(node, "message");
        String frontendError = text(node, "frontend_error");
        Announcement announcement = null;
        JsonNode a = node.get("announcement");
        if (a != null && a.isObject()) {
            try {
                announcement = mapper.treeToValue(a, Announcement.class);
            } catch (Exception ignored) {
                // a malformed announcement does not hide the error itself
            }
        }
        if (message == null) {
            // The message falls back to error_type, then to the HTTP line, so
            // {"error_type":"AuthError"} gives the message "AuthError".
            message = type != null ? type : fallback;
        }
        // An error type with no registered factory still keeps its message, frontend text and
        // announcement in the plain APIError.
        Factory factory = type != null ? REGISTRY.get(type) : null;
        return factory != null ? factory.create(message, frontendError, announcement)
                : new APIError(message, frontendError, announcement);
    }

    @Nullable
    private static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        // An absent field or a JSON null gives null. Other values give their text form, so the
        // number 42 gives "42".
        return v == null || v.isNull() ? null : v.asText();
    }
}
