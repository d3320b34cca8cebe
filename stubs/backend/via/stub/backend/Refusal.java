// Stand-in for the app's backend server (the rider server), written for tests and local runs.
package via.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A refused call: answered with {@code status} and the error JSON the app's APIErrorParser reads
 * ({@code error_type}, {@code message}, optional {@code frontend_error} and {@code announcement}).
 */
final class Refusal extends RuntimeException {

    final int status;
    final String errorType;
    final String frontendError;
    final ObjectNode announcement;

    Refusal(int status, String errorType, String message, String frontendError, ObjectNode announcement) {
        super(message);
        this.status = status;
        this.errorType = errorType;
        this.frontendError = frontendError;
        this.announcement = announcement;
    }

    static Refusal of(int status, String errorType, String message) {
        return new Refusal(status, errorType, message, null, null);
    }

    /** A body without a field the endpoint needs (plain error type, a plain APIError in the app). */
    static Refusal missing(String field) {
        return of(400, "InvalidRequest", field + " is required");
    }

    static Refusal auth(String message) {
        return new Refusal(401, "AuthError", message, "Please log in again", null);
    }

    // ---- reading required fields of a request body ----

    static JsonNode require(JsonNode body, String field) {
        JsonNode value = body.get(field);
        if (value == null || value.isNull()) throw missing(field);
        return value;
    }

    static String requireText(JsonNode body, String field) {
        JsonNode value = require(body, field);
        if (!value.isValueNode() || value.asText().isEmpty()) throw missing(field);
        return value.asText();
    }
}
