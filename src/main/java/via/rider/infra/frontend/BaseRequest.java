/*
 * send resets the cancel flag and the retry count, then calls enqueue, which asks the subclass for
 * a new Call and enqueues it. The Retrofit callback either delivers the body or turns the status
 * and error body into an APIError through APIErrorParser. onFailed then either schedules another
 * enqueue on the shared retry thread after the policy's delay or delivers the error. A success
 * runs the module's middlewares and then the response listener. An error is posted to the callback
 * executor, where the middlewares run before the error listener. The cancelled flag is checked at
 * each hop.
 */
package via.rider.infra.frontend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.APIErrorParser;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * One call to a server: holds the request body and the listeners, gets a fresh Retrofit
 * {@link Call} from {@link #getCall()} for each try, runs it asynchronously and hands the parsed
 * answer to the {@link ResponseListener}, or an {@link APIError} (the subclass the server's
 * error_type names, see {@link APIErrorParser}) to the {@link ErrorListener}. Listeners run on the
 * main thread, after the module's middlewares. A cancelled request delivers nothing.
 *
 * @param <R> the response type
 * @param <B> the request body type
 */
public abstract class BaseRequest<R, B> {

    private static final ViaLogger LOG = ViaLogger.getLogger(BaseRequest.class);
    /**
     * One daemon thread serves every request's retries; it only waits out the delay and
     * re-enqueues, and as a daemon it never keeps the process alive.
     */
    private static final ScheduledExecutorService RETRY_SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "request-retry");
        t.setDaemon(true);
        return t;
    });

    private final B requestBody;
    @Nullable
    private ResponseListener<R> responseListener;
    @Nullable
    private ErrorListener errorListener;
    private RetryPolicy retryPolicy = RetryPolicy.NONE;
    /**
     * Volatile because cancel may run on a different thread from the Retrofit callbacks and the
     * retry thread that read it.
     */
    private volatile boolean cancelled;
    @Nullable
    private volatile Call<R> currentCall;
    private int retriesDone;
    @Nullable
    private RequestFailureInvestigation failureInvestigation;

    protected BaseRequest(B requestBody, @Nullable ResponseListener<R> responseListener, @Nullable ErrorListener errorListener) {
        this.requestBody = requestBody;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    /** A new, unexecuted Retrofit call for this request's body; called once per try. */
    protected abstract Call<R> getCall();

    public B getRequestBody() {
        return requestBody;
    }

    /** The started network module, whose Retrofit interfaces the subclasses call. */
    protected NetworkModule getNetworkModule() {
        return NetworkModule.get();
    }

    public BaseRequest<R, B> setRetryPolicy(@Nullable RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy != null ? retryPolicy : RetryPolicy.NONE;
        return this;
    }

    /** Names the flow that sent this request; a failure is logged with it. */
    public BaseRequest<R, B> setFailureInvestigation(@Nullable RequestFailureInvestigation investigation) {
        this.failureInvestigation = investigation;
        return this;
    }

    @Nullable
    public RequestFailureInvestigation getFailureInvestigation() {
        return failureInvestigation;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Sends with the listeners given here (replacing those given to the constructor). */
    public void send(@Nullable ResponseListener<R> responseListener, @Nullable ErrorListener errorListener) {
        this.responseListener = responseListener;
        this.errorListener = errorListener;
        send();
    }

    /** Sends the request; the answer comes later to the listeners. Sending again starts anew. */
    public void send() {
        // Both are reset, so a request that was cancelled or ran out of retries can be sent again
        // with a full retry budget.
        cancelled = false;
        retriesDone = 0;
        enqueue();
    }

    /** Stops the running call; neither listener is called afterwards. */
    public void cancel() {
        cancelled = true;
        // Read once, so the null check and the cancel act on the same call even if a retry
        // replaces it meanwhile.
        Call<R> call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void enqueue() {
        if (cancelled) return;
        Call<R> call;
        try {
            call = getCall();
        } catch (RuntimeException e) {
            // A call that cannot even be built is reported at once as a transport error, without
            // consulting the retry policy.
            LOG.error("could not create the call of " + getClass().getSimpleName(), e);
            deliverError(APIErrorParser.transportError(e), true);
            return;
        }
        // Kept so cancel can reach the call in flight; each try overwrites it.
        currentCall = call;
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(@NonNull Call<R> c, @NonNull Response<R> response) {
                if (cancelled) return;
                if (response.isSuccessful()) {
                    deliverResponse(response.body());
                    return;
                }
                String errorBody = null;
                try {
                    // If the error body cannot be read, parsing goes on with the status code
                    // alone.
                    if (response.errorBody() != null) errorBody = response.errorBody().string();
                } catch (IOException e) {
                    LOG.warning("could not read the error body: " + e);
                }
                APIError error = APIErrorParser.parse(getNetworkModule().getObjectMapper(), response.code(), errorBody);
                // Only a server fault that did not name an error kind may pass on a retry.
                boolean retryable = response.code() >= 500 && error.getClass() == APIError.class;
                // For example, a 503 whose body names no error kind is retried, a 503 parsed into
                // an APIError subclass is not, and a 404 never is.
                onFailed(error, retryable);
            }

            @Override
            public void onFailure(@NonNull Call<R> c, @NonNull Throwable t) {
                if (cancelled) return;
                // No answer at all, such as a timeout or a lost connection, always counts as
                // retryable.
                onFailed(APIErrorParser.transportError(t), true);
            }
        });
    }

    private void onFailed(APIError error, boolean retryable) {
        // With maxRetries 2 a request is tried at most three times: the first and second failures
        // schedule retries 1/2 and 2/2, and the third failure fails this check and is delivered.
        if (retryable && retriesDone < retryPolicy.getMaxRetries()) {
            retriesDone++;
            LOG.debug(getClass().getSimpleName() + " failed (" + error.getMessage() + "), retry " + retriesDone
                    + "/" + retryPolicy.getMaxRetries());
            // The delay is the same for every retry; enqueue then runs on the retry thread, while
            // its callbacks still come back through Retrofit's callback executor.
            RETRY_SCHEDULER.schedule(this::enqueue, retryPolicy.getDelayInMillis(), TimeUnit.MILLISECONDS);
            return;
        }
        deliverError(error, true);
    }

    private void deliverResponse(R response) {
        // Runs on the Retrofit callback executor; the middlewares see the response even when no
        // listener was given.
        for (NetworkResponseMiddleware middleware : getNetworkModule().getMiddlewares()) {
            middleware.onResponse(this, response);
        }
        // Read into a local because send with new listeners may replace the field while this runs.
        ResponseListener<R> listener = responseListener;
        if (listener != null && !cancelled) {
            listener.onResponse(response);
        }
    }

    private void deliverError(APIError error, boolean finishedRetries) {
        error.setFinishedRetries(finishedRetries);
        // Logged at once on the failing thread, whether or not the error later reaches a listener.
        if (failureInvestigation != null) {
            LOG.warning(getClass().getSimpleName() + " sent by " + failureInvestigation + " failed: "
                    + error.getClass().getSimpleName() + ": " + error.getMessage());
        }
        Runnable deliver = () -> {
            // Checked again when the posted task runs, since the request may have been cancelled
            // in between.
            if (cancelled) return;
            for (NetworkResponseMiddleware middleware : getNetworkModule().getMiddlewares()) {
                middleware.onError(this, error);
            }
            ErrorListener listener = errorListener;
            if (listener != null) {
                listener.onErrorResponse(error);
            } else {
                LOG.warning(getClass().getSimpleName() + " failed without error listener: " + error.getMessage());
            }
        };
        // Retrofit callbacks already run on the callback executor (main thread); a call that could
        // not even be created, or a retry scheduled off the main thread, is moved there.
        getNetworkModule().getCallbackExecutor().execute(deliver);
    }
}
