package app.network;

import com.bd.android.shared.BDUtils;
import com.lantavia.karma.http.response.ErrorDataAdapter;
import com.google.gson.GsonBuilder;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ol.u_2;

import qk.a0_2;
import qk.w_2;

import app.api.response.ServerResponse;

public final class NimbusClient {
    private final int timeoutSeconds = 30;
    private dl.a_2 loggingInterceptor = new dl.a_2(null, 1, null);

    private final a0_2 buildHttpClient() {
        a0_2.a_2 okHttpClientBuilder = new a0_2().D();
        int timeout = this.timeoutSeconds;
        TimeUnit unit = TimeUnit.SECONDS;
        // The same 30-second value goes to all three timeout calls.
        okHttpClientBuilder.c(timeout, unit).H(timeout, unit).I(timeout, unit);
        okHttpClientBuilder.a(new HeaderInterceptor());
        // Body-level logging is attached only when logging is enabled.
        if (BDUtils.isLogEnabled()) {
            this.loggingInterceptor.c(dl.a_2.a_3.BODY);
            okHttpClientBuilder.a(this.loggingInterceptor);
        }

        return okHttpClientBuilder.b();
    }

    public final void initialize(w_2 url, a0_2 httpClient) {
        // retrofit is static and built once; later calls ignore the url and client passed in.
        if (retrofit == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Register the adapter before create(), since the built Gson keeps only adapters
            // registered by then.
            gsonBuilder.registerTypeAdapter(ServerResponse.Result.ResponseData.class, new ErrorDataAdapter());
            retrofit = new u_2.b_2().c(url).a(pl.a_2.f(gsonBuilder.create())).f(httpClient).d();
        }

    }

	public final u_2 getRetrofit() {
        w_2 url = w_2.l.f("https://nimbus.example");
        Objects.requireNonNull(url);
        // A new client is built on every call, but only the first call's client is kept.
        a0_2 httpClient = this.buildHttpClient();
        this.initialize(url, httpClient);
        u_2 result = retrofit;
        Objects.requireNonNull(result);
        return result;
    }

    public static final Companion Companion = new Companion();
    private static u_2 retrofit;

    public static final class Companion {
        private Companion() {
        }
    }
}
