/*
 * Gson model of a server reply holding an id, a total string and an optional error body. The error
 * body carries a message and a data object. That data object has its own message, a count of
 * accepted events and a list of rejected events, where each rejected event pairs its event map
 * with an error string.
 */
package app.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public final class ServerResponse {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("total")
    @Expose
    private String total;

    @SerializedName("error")
    @Expose
    private ErrorBody error;

    public final ErrorBody getError() {
        return error;
    }

    public final void setError(ErrorBody error) {
        this.error = error;
    }

    public static final class ErrorBody {

        @SerializedName("message")
        private String message;

        @SerializedName("data")
        private ResponseData data;

        public final ResponseData getData() {
            return data;
        }

        public static final class ResponseData {

            @SerializedName("message")
            private String message;

            /**
             * Maps to an object with a single int total, not a list; the rejected events, by
             * contrast, come as a list.
             */
            @SerializedName("events_ok")
            private IssueTotal eventsOk;

            @SerializedName("events_error")
            private List<EventItem> eventsError;

            public final List<EventItem> getEventsError() {
                return eventsError;
            }

            public final void setMessage(String message) {
                this.message = message;
            }

            public static final class IssueTotal {
                @SerializedName("total")
                private int total;
            }

            public static final class EventItem {

                @SerializedName("event")
                private Map<String, ?> event;

                @SerializedName("error")
                private String error;

                /**
                 * The cast is unchecked and returns the same map Gson built, typed with Object
                 * values so callers can read entries without wildcards.
                 */
                public final Map<String, Object> getEvent() {
                    return (Map<String, Object>)event;
                }
            }
        }
    }
}
