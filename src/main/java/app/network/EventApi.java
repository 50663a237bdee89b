/*
 * Retrofit interface that POSTs an event request as the body to a path supplied at call time. The
 * path is inserted already encoded, so any slashes in it reach the URL unchanged. DefaultImpls
 * handles the default-argument form of the call.
 */
package app.network;

import app.analytics2.EventRequest;
import app.api.response.ServerResponse;
import karma.events.KarmaConfig;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EventApi {
    @POST("{input}")
    Call<ServerResponse> sendEvents(@Path(
            value = "input",
            encoded = true
    ) String input, @Body EventRequest eventRequest);

    public static final class DefaultImpls {
        // bit 0 of mask set means the default events path is used instead of input
        public static Call sendEvents$default(EventApi api, String input, EventRequest eventRequest, int mask, Object marker) {
            // A non-null marker is rejected with UnsupportedOperationException before any request
            // is built.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendEvents");
            }
            // Example: mask 1 ignores input, while mask 0 passes input through unchanged.
            return api.sendEvents((mask & 1) != 0 ? KarmaConfig.Companion.getEventsPath() : input, eventRequest);
        }
    }
}
