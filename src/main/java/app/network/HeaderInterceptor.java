package app.network;

import java.io.IOException;

import qk.c0_2;
import qk.e0_2;
import qk.x_2;

import app.cloud2.CloudCommWrapper;
import com.bd.android.shared.BDUtils;
import karma.events.KarmaConfig;

public final class HeaderInterceptor implements x_2 {
    @Override
    public final e0_2 a(x_2.a_2 chain) throws IOException {
        c0_2 request = chain.k();
        c0_2.a_2 builder = request.h();
        String headerValue = CloudCommWrapper.getNimbusClientId();
        // Client id and UUID are added as returned; only User-Agent is skipped when null.
        builder.a("X-Nimbus-ClientId", headerValue);
        headerValue = CloudCommWrapper.getNimbusUUID();
        builder.a("X-Nimbus-UUID", headerValue);
        headerValue = CloudCommWrapper.getUserAgent();
        if (headerValue != null) {
            builder.a("User-Agent", headerValue);
        }

        builder.a("x-api-key", KarmaConfig.Companion.getApiKey());
        // A benchmark header already on the request is kept; the default is added only with
        // logging enabled.
        if (BDUtils.isLogEnabled() && request.d("x-benchmark") == null) {
            builder.a("x-benchmark", "true");
        }

        builder.e(request.g(), request.a());
        return chain.b(builder.b());
    }
}
