/*
 * Every overload funnels into the three-argument logCustomEvent. It copies the attributes into a
 * new string map, writes the event to the debug log and then, only if an MParticle instance
 * exists, builds and logs an MPEvent with those attributes. The logCustomProperty overloads send
 * the same kind of event. The two-key forms wrap one key/value pair in a singleton map, and the
 * short forms default the type to Other.
 */
package via.rider.infra.analytics;

import androidx.annotation.Nullable;

import com.mparticle.MPEvent;
import com.mparticle.MParticle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * Sends custom analytics events to mParticle (when it has been started) and writes each one to the
 * log. Null attribute values are sent as the text "null"; a null type sends the event untyped.
 */
public final class AnalyticsLogger {

    private static final ViaLogger logger = ViaLogger.getLogger(AnalyticsLogger.class);

    private AnalyticsLogger() {
    }

    public static void logCustomEvent(String eventName) {
        logCustomEvent(eventName, MParticle.EventType.Other);
    }

    public static void logCustomEvent(String eventName, MParticle.EventType type) {
        logCustomEvent(eventName, type, Collections.emptyMap());
    }

    public static void logCustomEvent(String eventName, MParticle.EventType type, @Nullable Map<String, String> attributes) {
        // Copied into a new map so null values can become text, e.g. {"k": null} is sent as {"k":
        // "null"}; a null attributes map sends no attributes.
        Map<String, String> values = new HashMap<>();
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Logged before the mParticle check, so the event shows in the log even when analytics has
        // not been started.
        logger.debug("Analytics event " + eventName + " (" + type + ") " + values);
        MParticle mParticle = MParticle.getInstance();
        if (mParticle != null) {
            MPEvent.Builder builder = type != null ? new MPEvent.Builder(eventName, type) : new MPEvent.Builder(eventName);
            mParticle.logEvent(builder.customAttributes(values).build());
        }
    }

    public static void logCustomProperty(String eventName, MParticle.EventType type, @Nullable Map<String, String> attributes) {
        logCustomEvent(eventName, type, attributes);
    }

    public static void logCustomProperty(String eventName, String key, @Nullable String value, MParticle.EventType type) {
        logCustomEvent(eventName, type, Collections.singletonMap(key, value));
    }

    public static void logCustomProperty(String eventName, String key, @Nullable String value) {
        logCustomProperty(eventName, key, value, MParticle.EventType.Other);
    }
}
