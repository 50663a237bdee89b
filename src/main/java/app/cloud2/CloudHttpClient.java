package app.cloud2;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import ol.b_2;
import ol.t_2;
import ol.u_2;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import qk.a0_2;
import qk.c0_2;
import qk.d0_2;
import qk.e0_2;
import qk.f0_2;
import qk.x_2;
import qk.y;

import com.bd.android.shared.BDUtils;

/**
 * Upload client shared through getInstance. Failures map to negative status codes, matching
 * CloudRequester where they overlap.
 */
class CloudHttpClient {

    private static final String logTag = "f";

    private static CloudHttpClient instance = null;
    private static int callCounter = 0;
    private CloudUploadService service = null;
    private static int retryCount = 0;

    private CloudHttpClient() {
        final a0_2.a_2 okHttpClientBuilder =
                new a0_2.a_2()
                        .c(30, TimeUnit.SECONDS)
                        .H(30, TimeUnit.SECONDS)
                        .I(30, TimeUnit.SECONDS);

        // The API key, UUID and context are read on every request, not once at construction.
        okHttpClientBuilder.a(
                new x_2() {
                    @Override
                    public e0_2 a(x_2.a_2 chain) throws IOException {
                        c0_2 request = chain.k();
                        DispatchPrefs prefs = DispatchPrefs.peekInstance();

                        c0_2.a_2 b = request.h();
                        b.a("X-Nimbus-ClientId", CloudCommWrapper.getApiKey());
                        b.a("X-Nimbus-UUID", prefs.getClientUuid());

                        String userAgent = UrlUtils.userAgent(prefs.getContext());
                        if (userAgent != null)
                            b.a("User-Agent", userAgent);

                        // The benchmark header is added only while logging is on, and only if the
                        // request has none yet.
                        if (BDUtils.isLogEnabled()) {
                            boolean hasBenchHeader = (request.d("x-benchmark") != null);
                            if (!hasBenchHeader) {
                                b.a("x-benchmark", "true");
                            }
                        }
                        b.e(request.g(), request.a());

                        e0_2 response = chain.b(b.b());
                        return response;
                    }
                }
        );

        service = new u_2.b_2()
                .b(UrlUtils.ensureTrailingSlash(
                        "http://www.this.is.fake.base.url/"))
                .f(okHttpClientBuilder.b())
                .d()
                .b(CloudUploadService.class);

        if (BDUtils.isLogEnabled()) {
            dl.a_2 logging = new dl.a_2();
            logging.e(dl.a_2.a_3.HEADERS);
            okHttpClientBuilder.a(logging);
        }
    }

    /**
     * Builds {"error": {"message": text}}; a null throwable gives "UNKNOWN ERROR".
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
     * Created on first use; later calls return the same client.
     */
    public static CloudHttpClient getInstance() {
        if (instance == null)
            instance = new CloudHttpClient();
        return instance;
    }

    /**
     * Order matters: the specific IOException subclasses must be tested before IOException, or
     * they would all map to -101. -102 matches CloudRequester's unknown-host code.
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
            // A null error, and checked exceptions outside IOException, fall back to -101.
            resp = new CloudResponse(-101, errorJson(err));
        }
        return resp;
    }

    private CloudResponse parseResponse(t_2<f0_2> cr) {
        CloudResponse response;

        try {
            if (cr.e()) {
                response = new CloudResponse(cr.b(),
                        cr.a().h());
            } else {
                response = new CloudResponse(cr.b(),
                        cr.d().h());
            }
        } catch (IOException e) {
            // -107 marks a body that could not be read.
            response = new CloudResponse(-107, errorJson(e));
        }
        return response;
    }

    /**
     * With retries there are up to 3 attempts (attempt 1 to 3 while 3 > attempt); without them,
     * one. CloudRequester makes 4 when retrying.
     */
    private CloudResponse execute(b_2<f0_2> call,
                                  boolean doRetries) {
        int callNo = callCounter++;
        CloudResponse response;
        int attempt = 0;

        retryCount = (doRetries) ? 3 : 0;

        do {
            attempt++;
            CloudCommLogger.log(Log.DEBUG, logTag,
                    "attempt #" + attempt + " for query(" + callNo + ")");
            try {
                final t_2<f0_2> reply = call.i();
                response = parseResponse(reply);
                if (reply.e())
                    break;
            } catch (Exception err) {
                response = toErrorResponse(err);
            }
            // The call is cloned before another attempt whenever the response carries an error.
            if (response.getErrorJson() != null)
                call = call.clone();
        } while (retryCount > attempt);

        return response;
    }

    private b_2<f0_2> buildUploadCall(String service,
                                      File file,
                                      String contentType) {
        // A null content type defaults to application/octet-stream.
        if (contentType == null)
            contentType = "application/octet-stream";
        final d0_2 reqBody =
                d0_2.d(y.f(contentType), file);
        return this.service.uploadFile(service, reqBody);
    }

    CloudResponse upload(String service,
                         File file,
                         String contentType,
                         boolean doRetries) {
        final b_2<f0_2> call = buildUploadCall(service,
                file, contentType);
        return execute(call, doRetries);
    }
}
