/*
 * A result interface with one method that returns a future for success, plus a small hierarchy of
 * result kinds. Success and InProgress have private constructors, so the constants here are their
 * shared instances. Failure wraps the Throwable that caused it.
 */
package work;

import com.google.common.util.concurrent.ListenableFuture;

public interface WorkerResult {
    Result.Success SUCCESS = new Result.Success();
    Result.InProgress IN_PROGRESS = new Result.InProgress();

    abstract class Result {
        /**
         * Package-private, so result kinds can only be subclassed within the work package.
         */
        Result() {
        }

        /**
         * A failed result carrying its cause.
         */
        public static final class Failure extends Result {
            private final Throwable throwable;

            public Failure(Throwable error) {
                throwable = error;
            }

            public Throwable getThrowable() {
                return throwable;
            }

            @Override
            public String toString() {
                // A throwable with no message prints as "FAILURE (null)", and a null throwable
                // makes this throw NullPointerException.
                return "FAILURE (" + throwable.getMessage() + ")";
            }
        }

        public static final class InProgress extends Result {

            private InProgress() {
            }

            @Override
            public String toString() {
                return "IN_PROGRESS";
            }
        }


        public static final class Success extends Result {

            private Success() {
            }

            @Override
            public String toString() {
                return "SUCCESS";
            }
        }
    }

    /**
     * Returns a future for the successful result.
     */
    ListenableFuture<Result.Success> getFuture();
}
