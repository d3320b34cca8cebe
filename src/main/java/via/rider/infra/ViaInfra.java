/*
 * start stores the process-wide context before it starts the given module, so a module may already
 * call getContext during its own start; getContext returns null until start has run.
 */
package via.rider.infra;

import android.content.Context;

/**
 * Entry of the infrastructure: keeps the application context and starts the modules (logging,
 * network) that the application hands to {@link #start(Context, Module)}.
 */
public final class ViaInfra {

    /** A part of the infrastructure that is set up once with the application context. */
    public interface Module {
        void start(Context context);
    }

    private static volatile Context context;

    private ViaInfra() {
    }

    public static void start(Context context, Module module) {
        // The application context outlives any Activity passed in; when it is null, the given
        // context is kept as it is.
        ViaInfra.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        module.start(ViaInfra.context);
    }

    public static Context getContext() {
        return context;
    }
}
