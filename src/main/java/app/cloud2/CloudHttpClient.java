/*
 * Sends raw file uploads over Retrofit and OkHttp and turns each outcome into a CloudResponse. One
 * lazily created instance builds a client whose interceptor stamps every request with client id,
 * UUID and user-agent headers. upload builds a POST call to the given URL, and execute runs it,
 * retrying when asked. Failures never escape as exceptions: HTTP replies go through parseResponse,
 * and thrown errors are mapped by toErrorResponse to negative status codes with a JSON error body.
 */
package app.cloud2;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import com.bd.android.shared.BDUtils;

class CloudHttpClient {

    private static final String logTag = "f";

    private static CloudHttpClient instance = null;
    private static int callCounter = 0;
    /**
     * Retrofit proxy created once in the constructor and reused for every upload.
     */
    private CloudUploadService service = null;

    private CloudHttpClient() {
        final OkHttpClient.Builder okHttpClientBuilder =
                new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS);

        okHttpClientBuilder.addInterceptor(
                new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        DispatchPrefs prefs = DispatchPrefs.peekInstance();

                        Request.Builder b = request.newBuilder();
                        // Headers are added to a rebuilt copy of the request when it is sent, so
                        // each execution, including retried clones, carries them.
                        b.addHeader("X-Nimbus-ClientId", CloudCommWrapper.getApiKey());
                        b.addHeader("X-Nimbus-UUID", prefs.getClientUuid());

                        String userAgent = UrlUtils.userAgent(prefs.getContext());
                        if (userAgent != null)
                            b.addHeader("User-Agent", userAgent);

                        if (BDUtils.isLogEnabled()) {
                            // The benchmark header is added only when logging is on and the caller
                            // has not already set it, so it never appears twice.
                            boolean hasBenchHeader = (request.header("x-benchmark") != null);
                            if (!hasBenchHeader) {
                                b.addHeader("x-benchmark", "true");
                            }
                        }
                        b.method(request.method(), request.body());

                        return chain.proceed(b.build());
                    }
                }
        );

        if (BDUtils.isLogEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            okHttpClientBuilder.addInterceptor(logging);
        }

        // Each call passes its target through @Url, so this base URL only satisfies Retrofit's
        // builder; an absolute @Url replaces it.
        service = new Retrofit.Builder()
                .baseUrl(UrlUtils.ensureTrailingSlash(
                        "http://www.this.is.fake.base.url/"))
                .client(okHttpClientBuilder.build())
                .build()
                .create(CloudUploadService.class);
    }

    /**
     * Wraps the throwable's text as {"error":{"message":...}}; a null throwable gives "UNKNOWN
     * ERROR".
     */
    private String errorJson(Throwable t) {
        final JSONObject rootObj = new JSONObject();
        final JSONObject errObj = new JSONObject();
        String msg;
        if (t == null)
            msg = "UNKNOWN ERROR";
        else
            msg = t.toString();

        try {
            errObj.put("message", msg);
            rootObj.put("error", errObj);
        } catch (JSONException e) {
            BDUtils.logError(logTag, "JSONException: " +
                    Log.getStackTraceString(e));
        }
        return rootObj.toString();
    }

    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static CloudHttpClient getInstance() {
        if (instance == null)
            instance = new CloudHttpClient();
        return instance;
    }

    /**
     * The specific IOException subclasses are tested before IOException itself, or all of them
     * would collapse to -101. InvalidParameterException is a RuntimeException, so both branches
     * yield -106.
     */
    private CloudResponse toErrorResponse(Throwable err) {
        final CloudResponse resp;

        if (err instanceof UnknownHostException) {
            resp = new CloudResponse(-102, errorJson(err));
        } else if (err instanceof SocketTimeoutException) {
            resp = new CloudResponse(-103, errorJson(err));
        } else if (err instanceof ConnectTimeoutException) {
            resp = new CloudResponse(-104, errorJson(err));
        } else if (err instanceof SSLHandshakeException) {
            resp = new CloudResponse(-105, errorJson(err));
        } else if (err instanceof IOException) {
            resp = new CloudResponse(-101, errorJson(err));
        } else if (err instanceof InvalidParameterException) {
            resp = new CloudResponse(-106, errorJson(err));
        } else if (err instanceof RuntimeException) {
            resp = new CloudResponse(-106, errorJson(err));
        } else {
            resp = new CloudResponse(-101, errorJson(err));
        }
        return resp;
    }

    /**
     * A successful reply keeps its status code and body text, or an empty string when there is no
     * body. Any other reply keeps its code with the error body text. Failing to read either body
     * gives -107.
     */
    private CloudResponse parseResponse(Response<ResponseBody> cr) {
        CloudResponse response;

        try {
            if (cr.isSuccessful()) {
                ResponseBody body = cr.body();
                response = new CloudResponse(cr.code(),
                        body != null ? body.string() : "");
            } else {
                response = new CloudResponse(cr.code(),
                        cr.errorBody().string());
            }
        } catch (IOException e) {
            response = new CloudResponse(-107, errorJson(e));
        }
        return response;
    }

    private CloudResponse execute(Call<ResponseBody> call,
                                  boolean doRetries) {
        int callNo = callCounter++;
        CloudResponse response;
        int attempt = 0;

        // With retries the do-while repeats while attempt is below 3, so there are at most three
        // attempts; without retries there is exactly one.
        int retryCount = (doRetries) ? 3 : 0;

        do {
            attempt++;
            CloudCommLogger.log(Log.DEBUG, logTag,
                    "attempt #" + attempt + " for query(" + callNo + ")");
            try {
                final Response<ResponseBody> reply = call.execute();
                response = parseResponse(reply);
                // Only a 2xx reply stops early; a non-2xx reply or an exception leads to another
                // attempt if any remain.
                if (reply.isSuccessful())
                    break;
            } catch (Exception err) {
                response = toErrorResponse(err);
            }
            // A Retrofit Call can be executed only once, so a fresh clone is needed before the
            // next attempt.
            if (response.getErrorJson() != null)
                call = call.clone();
        } while (retryCount > attempt);

        return response;
    }

    private Call<ResponseBody> buildUploadCall(String service,
                                      File file,
                                      String contentType) {
        // A null content type falls back to application/octet-stream; the service string becomes
        // the request URL.
        if (contentType == null)
            contentType = "application/octet-stream";
        final RequestBody reqBody =
                RequestBody.create(MediaType.parse(contentType), file);
        return this.service.uploadFile(service, reqBody);
    }

    CloudResponse upload(String service,
                         File file,
                         String contentType,
                         boolean doRetries) {
        final Call<ResponseBody> call = buildUploadCall(service,
                file, contentType);
        return execute(call, doRetries);
    }
}
