package accessibility;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Immutable timing settings plus the context they were built with. Instances come only from
 * Builder.
 */
public class ScanConfig {
    private final long eventTimeout;
    private final long retryDelay;
    private final long windowMs;
    private final AppContext context;


    public long getWindowMs() {
        return this.windowMs;
    }

    public long getRetryDelay() {
        return this.retryDelay;
    }

    public  long getEventTimeout() {
        return this.eventTimeout;
    }

    private ScanConfig(Builder builder) {
        this.eventTimeout = Builder.getEventTimeout(builder);
        this.retryDelay = Builder.getRetryDelay(builder);
        this.windowMs = Builder.getWindowMs(builder);
        this.context = Builder.getContext(builder);
    }

    /**
     * Every value left unset stays 0. The context is fixed when the builder is created and cannot
     * be replaced.
     */
    public static class Builder {
        private long eventTimeout;
        private long retryDelay;
        private long windowMs;
        private final AppContext context;

        static AppContext getContext(Builder builder) {
            return builder.context;
        }

        static long getEventTimeout(Builder builder) {
            return builder.eventTimeout;
        }

        static long getRetryDelay(Builder builder) {
            return builder.retryDelay;
        }

        static long getWindowMs(Builder builder) {
            return builder.windowMs;
        }

        public ScanConfig build() {
            return new ScanConfig(this);
        }

        /**
         * Setters return this so calls can be chained before build().
         */
        public Builder setEventTimeout(long timeout) {
            this.eventTimeout = timeout;
            return this;
        }

        public Builder setRetryDelay(long delay) {
            this.retryDelay = delay;
            return this;
        }

        public Builder setWindowMs(long windowMs) {
            this.windowMs = windowMs;
            return this;
        }

        public Builder(AppContext context) { this.context = context; }
    }

}
