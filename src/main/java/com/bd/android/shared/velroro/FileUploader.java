/*
 * Uploads a file as a raw request body through a Retrofit service. The service is backed by one
 * OkHttpClient, created on first use, whose interceptor adds client id, UUID and User-Agent
 * headers to every request. uploadFileBlocking runs the call on the calling thread through
 * executeWithRetry, which clones the call between tries. uploadToServers enqueues the call
 * instead, and DispatchCallback then either retries a lone server or moves to the next server
 * before handing a result to the caller's callback. Transport exceptions and unreadable bodies
 * become negative codes with a JSON error body from errorJson.
 */
package com.bd.android.shared.velroro;

import android.util.Log;

import com.bd.android.shared.BDUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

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

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

class FileUploader {

    private static final String TAG = "d";

    /**
     * Static and incremented under the class lock in executeWithRetry; it only numbers log lines.
     */
    private static int requestCounter = 0;

    /**
     * Created on the first getInstance call and then reused, along with its client and upload
     * service.
     */
    private static FileUploader instance;

    private IFileUploadService uploadService = null;

    private FileUploader() {

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        // Added before the logging interceptor, so the logged headers already include the ones
        // added here.
        okHttpClientBuilder.addInterceptor(chain -> addRequestHeaders(chain));

        if (BDUtils.isLogEnabled()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // HEADERS level logs request and response headers but no bodies, so file contents
            // never reach the log.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            okHttpClientBuilder.addInterceptor(loggingInterceptor);
        }

        // Retrofit needs a base URL that ends in a slash. Each upload also passes its server
        // address to uploadFile.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CloudCommUtils.ensureTrailingSlash("https://www.cloud-upload.example/"))
                .client(okHttpClientBuilder.build())
                .build();

        this.uploadService = retrofit.create(IFileUploadService.class);
    }

    //returns synchronously
    private BdCloudCommResponse executeWithRetry(Call<ResponseBody> call, boolean retryOnFailure) {
        int requestId;
        synchronized (FileUploader.class) {
            requestId = requestCounter++;
        }
        int attempts = 0;
        // Uses a local limit, so concurrent calls do not share it. The do-while checks maxAttempts > attempts
        // after each try, so retry gives 3 tries (attempts 1, 2, 3) and otherwise 1.
        // CloudCommWrapper gives 4 tries for the same flag.
        int maxAttempts = retryOnFailure ? 3 : 0;
        BdCloudCommResponse bdCloudCommResponse;
        do {
            BdCloudCommLogger.logToFileInPrivateZone(Log.DEBUG, TAG, "attempt #" + ++attempts + " for query(" + requestId + ")");
            try {
                // Success returns at once. An unsuccessful response or an exception falls through
                // to another try while tries remain.
                Response<ResponseBody> response = call.execute();
                bdCloudCommResponse = toResponse(response);
                if (response.isSuccessful()) {
                    return bdCloudCommResponse;
                }
            } catch (Exception e) {
                bdCloudCommResponse = toErrorResponse(e);
            }
            // A Retrofit call can run only once, so a clone is prepared for the next try when this
            // one produced an error response.
            if (bdCloudCommResponse.getErrorResponse() != null) {
                call = call.clone();
            }
        } while (maxAttempts > attempts);
        // Returns the last try's result, whether that is an error response or a mapped exception.
        return bdCloudCommResponse;
    }

    //returns asynchronously
    private void enqueue(Call<ResponseBody> call, List<String> servers, int serverIndex, File file, String messageType, BdCloudComm.ResponseCallback responseCallback, boolean retryOnFailure) {
        call.enqueue(new DispatchCallback(servers, serverIndex, file, messageType, responseCallback, retryOnFailure));
    }

    /**
     * One instance follows a whole upload: the same callback is re-enqueued on cloned calls, so
     * retryAttempts and serverIndex carry across tries. Retries happen only when the list holds
     * exactly one server; a longer list gets one try per server and no retry.
     */
    private class DispatchCallback implements Callback<ResponseBody> {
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
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                responseCallback.onResponseCallback(toResponse(response));
            } else {
                if (servers.size() == 1) {
                    // retryAttempts is checked before it is incremented. With retry on, the call
                    // is re-enqueued at 0, 1 and 2 and the result is reported at 3, giving four
                    // tries. Without retry, the first failure is reported.
                    if (retryAttempts < (retryOnFailure ? 3 : 0)) {
                        call.clone().enqueue(this);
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
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Failures follow the same retry and failover rules as error responses, but they
            // report the exception through toErrorResponse.
            if (servers.size() == 1) {
                if (retryAttempts < (retryOnFailure ? 3 : 0)) {
                    call.clone().enqueue(this);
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

    private Call<ResponseBody> buildUploadCall(String servAddr, File file, String messageType) {
        // A null type defaults to application/octet-stream. The file becomes the request body and
        // is read when the request is sent.
        if (messageType == null) {
            messageType = "application/octet-stream";
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(messageType), file);
        return  uploadService.uploadFile(servAddr, requestBody);
    }

    /**
     * Produces {"error":{"message":...}} holding the throwable's toString, or "UNKNOWN ERROR" when
     * the throwable is null.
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
     * original.header("x-benchmark") is null.
     */
    private static okhttp3.Response addRequestHeaders(final Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        CloudCommPrefs prefs = CloudCommPrefs.getInstance();

        Request.Builder requestBuilder = original.newBuilder();

        // addHeader appends, so a request that already carries one of these headers sends both
        // values.
        requestBuilder.addHeader("X-Nimbus-ClientId", BdCloudComm.getNimbusClientId());
        requestBuilder.addHeader("X-Nimbus-UUID", prefs.getClientUuid());

        String userAgent = CloudCommUtils.buildUserAgent(prefs.getContext());
        if (userAgent != null) {
            requestBuilder.addHeader("User-Agent", userAgent);
        }

        if (BDUtils.isLogEnabled() && original.header("x-benchmark") == null) {
            requestBuilder.addHeader("x-benchmark", "true");
        }

        requestBuilder.method(original.method(), original.body());
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }

    /**
     * Checks run from specific to general because the first four types are IOExceptions. A
     * SocketTimeoutException gives -103, any other IOException -101, any RuntimeException
     * (InvalidParameterException included) -106, and anything else, null included, -101.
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

    /**
     * string() consumes the body, so each response can be converted only once. A missing body on
     * success becomes "", and a read failure becomes -107 with an errorJson body.
     */
    private BdCloudCommResponse toResponse(Response<ResponseBody> responseBodyResponse) {
        BdCloudCommResponse bdResponse;

        try {
            if (responseBodyResponse.isSuccessful()) {
                ResponseBody body = responseBodyResponse.body();
                bdResponse = new BdCloudCommResponse(
                        responseBodyResponse.code(),
                        body != null ? body.string() : ""
                );
            } else {
                bdResponse = new BdCloudCommResponse(
                        responseBodyResponse.code(),
                        responseBodyResponse.errorBody().string()
                );
            }
        } catch (IOException e) {
            bdResponse = new BdCloudCommResponse(-107, errorJson(e));
        }

        return bdResponse;
    }

    /**
     * Takes a single URL with no failover and blocks until the last try finishes.
     */
    BdCloudCommResponse uploadFileBlocking(final String url, File file, String messageType, boolean retryOnFailure) {
        // blocking call: the upload is executed synchronously on the calling thread
        return executeWithRetry(buildUploadCall(url, file, messageType), retryOnFailure);
    }

    void uploadToSingleServer(String servAddr, File file, String messageType, BdCloudComm.ResponseCallback responseCallback, boolean retryOnFailure) {
        // A one-element list sends the upload down DispatchCallback's single-server retry path.
        List<String> servers = new ArrayList<>();
        servers.add(servAddr);
        uploadToServers(servers, file, messageType, responseCallback, retryOnFailure);
    }

    void uploadToServers(List<String> servers, File file, String messageType, BdCloudComm.ResponseCallback responseCallback, boolean retryOnFailure) {
        // Without a callback nothing is sent. The list must not be empty, since the first server
        // is taken without a check.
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
