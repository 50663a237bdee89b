/*
 * OkHttp interceptor that rebuilds each outgoing request with extra headers before passing it down
 * the chain. It adds a client id, a UUID, an optional user agent and an API key taken from the
 * cloud wrapper and the config. It also adds a benchmark header while logging is on.
 */
package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.cloud2.CloudCommWrapper;
import com.bd.android.shared.BDUtils;
import karma.events.KarmaConfig;

public final class HeaderInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String headerValue = CloudCommWrapper.getNimbusClientId();
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names ends up with two values.
        builder.addHeader("X-Nimbus-ClientId", headerValue);
        headerValue = CloudCommWrapper.getNimbusUUID();
        builder.addHeader("X-Nimbus-UUID", headerValue);
        headerValue = CloudCommWrapper.getUserAgent();
        // User-Agent is added only when a value is available.
        if (headerValue != null) {
            builder.addHeader("User-Agent", headerValue);
        }

        builder.addHeader("x-api-key", KarmaConfig.Companion.getApiKey());
        // The existing-header check keeps a request that already sets x-benchmark from getting a
        // second value.
        if (BDUtils.isLogEnabled() && request.header("x-benchmark") == null) {
            builder.addHeader("x-benchmark", "true");
        }

        builder.method(request.method(), request.body());
        return chain.proceed(builder.build());
    }
}
