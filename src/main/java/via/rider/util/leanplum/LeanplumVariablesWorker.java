/*
 * A lazily created singleton registers a single Leanplum start handler. When the start succeeds
 * and the root of the variable tree is a map, the handler replaces the empty map with a copy of
 * that root. Until then, or after a failed start, readers get an empty map.
 */
package via.rider.util.leanplum;

import com.leanplum.Leanplum;
import com.leanplum.callbacks.StartCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * Once Leanplum has started, takes its variables (the whole tree of values) and keeps them for the app to read.
 * Started once from the application; a second start does nothing.
 */
public class LeanplumVariablesWorker {

    private static final ViaLogger logger = ViaLogger.getLogger(LeanplumVariablesWorker.class);
    private static LeanplumVariablesWorker instance;

    private boolean started;
    private Map<String, Object> variables = Collections.emptyMap();

    private LeanplumVariablesWorker() {
    }

    public static synchronized LeanplumVariablesWorker getInstance() {
        if (instance == null) {
            instance = new LeanplumVariablesWorker();
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        // The flag is set before the handler is added, so a second start returns at once and a
        // second handler is never registered.
        started = true;
        Leanplum.addStartResponseHandler(new StartCallback() {
            @Override
            public void onResponse(boolean success) {
                Object all = Leanplum.objectForKeyPath();
                if (success && all instanceof Map) {
                    // new HashMap copies only the top level; nested maps are still the objects
                    // Leanplum returned.
                    variables = new HashMap<>((Map<String, Object>) all);
                    logger.debug("Leanplum variables loaded: " + variables.size());
                }
            }
        });
    }

    public Map<String, Object> getVariables() {
        // Returns a read-only view of whichever map is current at the time of the call, so a view
        // taken before loading stays empty.
        return Collections.unmodifiableMap(variables);
    }
}
