/*
 * Shared infrastructure constants; the timeout is the default of NetworkModule.Builder, in
 * milliseconds.
 */
package via.rider.infra;

public final class InfraConsts {

    /** Connect, read and write timeout of the network calls. */
    public static final long DEFAULT_TIMEOUT_IN_MILLIS = 30_000L;

    private InfraConsts() {
    }
}
