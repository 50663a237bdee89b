/*
 * Builds the Retrofit instance for the Nimbus service. Its OkHttp client has 30 second connect,
 * read and write timeouts, the header interceptor, and body-level logging while logging is on. Its
 * Gson converter parses response data through a dedicated adapter. The Retrofit object sits in a
 * static field, so it is shared by every NimbusClient instance, and only the first getRetrofit
 * call decides its URL and client. Each getRetrofit call still builds a new OkHttp client before
 * initialize checks that field.
 */
package app.network;

import com.bd.android.shared.BDUtils;
import com.lantavia.karma.http.response.ErrorDataAdapter;
import com.google.gson.GsonBuilder;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.api.response.ServerResponse;

public final class NimbusClient {
    private final int timeoutSeconds = 30;
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

    private final OkHttpClient buildHttpClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        int timeout = this.timeoutSeconds;
        TimeUnit unit = TimeUnit.SECONDS;
        okHttpClientBuilder.connectTimeout(timeout, unit).readTimeout(timeout, unit).writeTimeout(timeout, unit);
        okHttpClientBuilder.addInterceptor(new HeaderInterceptor());
        if (BDUtils.isLogEnabled()) {
            // BODY level logs the headers and full bodies of each request and response.
            this.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(this.loggingInterceptor);
        }

        return okHttpClientBuilder.build();
    }

    public final void initialize(HttpUrl url, OkHttpClient httpClient) {
        // Only the first call creates the Retrofit object; later calls leave it as is, whatever
        // url and client they pass.
        if (retrofit == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Response data objects are parsed by ErrorDataAdapter instead of Gson's default
            // reflection.
            gsonBuilder.registerTypeAdapter(ServerResponse.Result.ResponseData.class, new ErrorDataAdapter());
            retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create(gsonBuilder.create())).client(httpClient).build();
        }

    }

	public final Retrofit getRetrofit() {
        HttpUrl url = HttpUrl.get("https://nimbus.example");
        Objects.requireNonNull(url);
        OkHttpClient httpClient = this.buildHttpClient();
        this.initialize(url, httpClient);
        Retrofit result = retrofit;
        // Throws NullPointerException if the shared field is still null at this point.
        Objects.requireNonNull(result);
        return result;
    }

    public static final Companion Companion = new Companion();
    private static Retrofit retrofit;

    public static final class Companion {
        private Companion() {
        }
    }
}
