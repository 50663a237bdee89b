package com.bd.android.shared.velroro;

import android.util.Log;

import com.bd.android.shared.BDUtils;

import dz.d_2;
import dz.e0_2;
import dz.f0_2;
import dz.f_2;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import xw.b0;
import xw.c0_2;
import xw.d0_2;
import xw.w_2;
import xw.x_2;
import xw.z_2;

/**
 * Lazily created singleton, so every upload goes through one uploadService and the same
 * request-header hook.
 */
class FileUploader {

    private static final String TAG = "d";

    private static int maxAttempts;

    private static int requestCounter = 0;

    private static FileUploader instance;

    private IFileUploadService uploadService = null;

    private FileUploader() {

        z_2.a_2 okHttpClientBuilder = new z_2.a_2()
                .c(30, TimeUnit.SECONDS)
                .N(30, TimeUnit.SECONDS)
                .P(30, TimeUnit.SECONDS);

        okHttpClientBuilder.a(chain -> addRequestHeaders(chain));

        f0_2 retrofit = new f0_2.b_2()
                .b(CloudCommUtils.ensureTrailingSlash("https://www.cloud-upload.example/"))
                .f(okHttpClientBuilder.b())
                .d();

        this.uploadService = retrofit.b(IFileUploadService.class);

        if (BDUtils.isVerboseLoggingEnabled()) {
            mx.a_2 loggingInterceptor = new mx.a_2();
            loggingInterceptor.d(mx.a_2.a_3.HEADERS);
            okHttpClientBuilder.a(loggingInterceptor);
        }
    }

    static int getMaxAttempts() {
        return maxAttempts;
    }

    static void setMaxAttempts(int maxAttempts) {
        FileUploader.maxAttempts = maxAttempts;
    }

    //returns synchronously
    private BdCloudCommResponse executeWithRetry(d_2<xw.e0_2> call, boolean retryOnFailure) {
        int requestId = requestCounter++;
        int attempts = 0;
        // Overwrites the shared static maxAttempts. The do-while checks maxAttempts > attempts
        // after each try, so retry gives 3 tries (attempts 1, 2, 3) and otherwise 1.
        // CloudCommWrapper gives 4 tries for the same flag.
        maxAttempts = retryOnFailure ? 3 : 0;
        BdCloudCommResponse bdCloudCommResponse;
        do {
            BdCloudCommLogger.logToFileInPrivateZone(Log.DEBUG, TAG, "attempt #" + ++attempts + " for query(" + requestId + ")");
            try {
                // Any exception, runtime ones included, becomes an error response instead of
                // propagating.
                e0_2<xw.e0_2> response = call.f();
                bdCloudCommResponse = toResponse(response);
                if (response.e()) {
                    return bdCloudCommResponse;
                }
            } catch (Exception e) {
                bdCloudCommResponse = toErrorResponse(e);
            }
            // A clone is taken for the next try only when getErrorResponse() is not null.
            if (bdCloudCommResponse.getErrorResponse() != null) {
                call = call.clone();
            }
        } while (maxAttempts > attempts);
        return bdCloudCommResponse;
    }

    //returns asynchronously
    private void enqueue(d_2<xw.e0_2> call, List<String> servers, int serverIndex, File file, String messageType, BdCloudComm.ResponseCallback responseCallback, boolean retryOnFailure) {
        call.J(new DispatchCallback(servers, serverIndex, file, messageType, responseCallback, retryOnFailure));
    }

    /**
     * One instance is created per server, and single-server retries reuse it, so retryAttempts
     * counts across those retries. responseCallback is called exactly once per upload chain,
     * either here or in a later instance.
     */
    private class DispatchCallback implements f_2<xw.e0_2> {
        private List<String> servers;
        private int serverIndex;
        private File file;
        private String contentType;
        private BdCloudComm.ResponseCallback responseCallback;
        private boolean retryOnFailure;
        int retryAttempts = 0;

        DispatchCallback(List<String> servers, int serverIndex, File file, String contentType, BdCloudComm.ResponseCallback responseCallback, boolean retryOnFailure) {
            this.responseCallback = responseCallback;
            this.retryOnFailure = retryOnFailure;
            this.serverIndex = serverIndex;
            this.servers = servers;
            this.file = file;
            this.contentType = contentType;
        }

        @Override
        public void a(d_2<xw.e0_2> call, e0_2<xw.e0_2> response) {
            if (response.e()) {
                responseCallback.onResponseCallback(toResponse(response));
            } else {
                // With one server the same call is retried. With retryOnFailure, retryAttempts 0,
                // 1 and 2 re-enqueue a clone and 3 delivers, giving 4 tries; without it, the first
                // failure is delivered. With several servers, retryOnFailure is ignored, each
                // server gets one try, and the last failure is delivered.
                if (servers.size() == 1) {
                    setMaxAttempts(retryOnFailure ? 3 : 0);
                    if (retryAttempts < getMaxAttempts()) {
                        call.clone().J(this);
                    } else {
                        responseCallback.onResponseCallback(toResponse(response));
                    }
                    retryAttempts++;
                } else if (++serverIndex < servers.size()) {
                    BDUtils.logDebugDebug("DISPATCH", " RetrofitCallback, Dispatch server, trying - " + servers.get(serverIndex));
                    enqueue(
                            buildUploadCall(servers.get(serverIndex), file, contentType),
                            servers,
                            serverIndex,
                            file,
                            contentType,
                            responseCallback,
                            retryOnFailure);
                } else {
                    responseCallback.onResponseCallback(toResponse(response));
                }
            }
        }

        @Override
        public void b(d_2<xw.e0_2> call, Throwable t) {
            if (servers.size() == 1) {
                setMaxAttempts(retryOnFailure ? 3 : 0);
                if (retryAttempts < getMaxAttempts()) {
                    call.clone().J(this);
                } else {
                    responseCallback.onResponseCallback(toErrorResponse(t));
                }
                retryAttempts++;
            } else if (++serverIndex < servers.size()) {
                BDUtils.logDebugDebug("DISPATCH", " RetrofitCallback, Dispatch server, trying - " + servers.get(serverIndex));
                enqueue(
                        buildUploadCall(servers.get(serverIndex), file, contentType),
                        servers,
                        serverIndex,
                        file,
                        contentType,
                        responseCallback,
                        retryOnFailure);
            } else {
                responseCallback.onResponseCallback(toErrorResponse(t));
            }
        }
    }

    /**
     * A null type defaults to application/octet-stream.
     */
    private d_2<xw.e0_2> buildUploadCall(String servAddr, File file, String messageType) {
        if (messageType == null) {
            messageType = "application/octet-stream";
        }
        xw.c0_2 requestBody = c0_2.c(x_2.f(messageType), file);
        return  uploadService.uploadFile(servAddr, requestBody);
    }

    /**
     * Produces {"error":{"message":"..."}}, which is nested, unlike the flat {"error": "..."} of
     * CloudCommWrapper. A null throwable gives "UNKNOWN ERROR".
     */
    private String errorJson(Throwable e) {
        JSONObject json = new JSONObject();
        JSONObject errorJson = new JSONObject();

        String exceptionMessage;

        if (e == null) {
            exceptionMessage = "UNKNOWN ERROR";
        } else {
            exceptionMessage = e.toString();
        }

        try {
            errorJson.put("message", exceptionMessage);
            json.put("error", errorJson);
        } catch (JSONException e1) {
            BDUtils.logDebugError(TAG, "JSONException: " + Log.getStackTraceString(e1));
        }

        return json.toString();
    }

    public static FileUploader getInstance() {
        if (instance == null) {
            instance = new FileUploader();
        }
        return instance;
    }

    /**
     * Reads client id, UUID and user agent from prefs on every request, so changes take effect
     * without rebuilding the instance. x-benchmark is only set under verbose logging and when
     * original.d("x-benchmark") is null.
     */
    private static xw.d0_2 addRequestHeaders(final w_2.a_2 chain) throws IOException {
        b0 original = chain.m();
        CloudCommPrefs prefs = CloudCommPrefs.getInstance();

        b0.a_2 requestBuilder = original.i();

        requestBuilder.a("X-Nimbus-ClientId", BdCloudComm.getNimbusClientId());
        requestBuilder.a("X-Nimbus-UUID", prefs.getClientUuid());

        String userAgent = CloudCommUtils.buildUserAgent(prefs.getContext());
        if (userAgent != null) {
            requestBuilder.a("User-Agent", userAgent);
        }

        if (BDUtils.isVerboseLoggingEnabled() && original.d("x-benchmark") == null) {
            requestBuilder.a("x-benchmark", "true");
        }

        requestBuilder.f(original.h(), original.a());
        xw.b0 request = requestBuilder.b();

        return chain.a(request);
    }

    /**
     * Order matters: the specific IOException subclasses must be tested before the plain
     * IOException branch, or they would all map to -101. Codes match CloudCommWrapper for the same
     * causes, except generic IO, which is -101 here and -110 there. InvalidParameterException is a
     * RuntimeException, so both branches give -106, while an Error or null gives -101.
     */
    private BdCloudCommResponse toErrorResponse(Throwable t) {

        if (t instanceof UnknownHostException) {
            return new BdCloudCommResponse(-102, errorJson(t));
        }

        if (t instanceof SocketTimeoutException) {
            return new BdCloudCommResponse(-103, errorJson(t));
        }

        if (t instanceof org.apache.http.conn.ConnectTimeoutException) {
            return new BdCloudCommResponse(-104, errorJson(t));
        }

        if (t instanceof javax.net.ssl.SSLHandshakeException) {
            return new BdCloudCommResponse(-105, errorJson(t));
        }

        if (t instanceof IOException) {
            return new BdCloudCommResponse(-101, errorJson(t));
        }

        if (t instanceof InvalidParameterException) {
            return new BdCloudCommResponse(-106, errorJson(t));
        }

        if (t instanceof RuntimeException) {
            return new BdCloudCommResponse(-106, errorJson(t));
        }

        return new BdCloudCommResponse(-101, errorJson(t));
    }

    private BdCloudCommResponse toResponse(e0_2<xw.e0_2> responseBodyResponse) {
        BdCloudCommResponse bdResponse;

        try {
            if (responseBodyResponse.e()) {
                bdResponse = new BdCloudCommResponse(
                        responseBodyResponse.b(),
                        responseBodyResponse.a().k()
                );
            } else {
                bdResponse = new BdCloudCommResponse(
                        responseBodyResponse.b(),
                        responseBodyResponse.d().k()
                );
            }
        } catch (IOException e) {
            // A -107 marks a response whose body could not be read.
            bdResponse = new BdCloudCommResponse(-107, errorJson(e));
        }

        return bdResponse;
    }

    BdCloudCommResponse uploadFileBlocking(final String url, File file, String messageType, boolean retryOnFailure) {
        // blocking call: the upload is executed synchronously on the calling thread
        return executeWithRetry(buildUploadCall(url, file, messageType), retryOnFailure);
    }

    /**
     * A one-element list routes failures through the single-server retry path.
     */
    void uploadToSingleServer(String servAddr, File file, String messageType, BdCloudComm.ResponseCallback responseCallback, boolean retryOnFailure) {
        List<String> servers = new ArrayList<>();
        servers.add(servAddr);
        uploadToServers(servers, file, messageType, responseCallback, retryOnFailure);
    }

    /**
     * servers must not be empty, because servers.get(0) throws otherwise. With a null
     * responseCallback nothing is sent.
     */
    void uploadToServers(List<String> servers, File file, String messageType, BdCloudComm.ResponseCallback responseCallback, boolean retryOnFailure) {
        if (responseCallback != null) {
            enqueue(
                    buildUploadCall(servers.get(0), file, messageType),
                    servers,
                    0,
                    file,
                    messageType,
                    responseCallback,
                    retryOnFailure);
        }
    }
}
