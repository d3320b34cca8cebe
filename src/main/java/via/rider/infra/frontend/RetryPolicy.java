/*
 * An immutable pair of a retry count and a fixed delay, read by BaseRequest.onFailed; the builder
 * rejects negative values, so a built policy always holds values of zero or more.
 */
package via.rider.infra.frontend;

/**
 * How often a request is tried again after a failure that may pass (no answer, or a 5xx answer).
 * An error the server answered on purpose (4xx with an error body) is never retried.
 */
public final class RetryPolicy {

    /**
     * Zero retries, so a request with this policy delivers its first failure; shared by every
     * request that sets no policy.
     */
    public static final RetryPolicy NONE = newBuilder().build();

    private final int maxRetries;
    private final long delayInMillis;

    private RetryPolicy(Builder builder) {
        this.maxRetries = builder.maxRetries;
        this.delayInMillis = builder.delayInMillis;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getDelayInMillis() {
        return delayInMillis;
    }

    public static final class Builder {
        private int maxRetries;
        /**
         * One second between tries unless set; maxRetries starts at 0.
         */
        private long delayInMillis = 1000L;

        private Builder() {
        }

        public Builder withMaxRetries(int maxRetries) {
            if (maxRetries < 0) throw new IllegalArgumentException("maxRetries < 0");
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder withDelayInMillis(long delayInMillis) {
            if (delayInMillis < 0) throw new IllegalArgumentException("delayInMillis < 0");
            this.delayInMillis = delayInMillis;
            return this;
        }

        public RetryPolicy build() {
            return new RetryPolicy(this);
        }
    }
}
