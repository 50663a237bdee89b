/*
 * Posts a string payload over HTTPS to a configured list of servers and wraps the status code and
 * body in BdCloudCommResponse. dispatch walks the servers in order through sendPostRequest and
 * stops at the first HTTP 200. sendPostRequest checks connectivity and the CircuitBreaker, runs
 * one or four attempts that map each exception to a negative code, and records the outcome in the
 * CircuitBreaker, keyed by service path and JSON-RPC method name. setServers must run before
 * dispatch, since servers starts out null. postWithHeaders is a separate empty-body POST through
 * OkHttp that uses none of the server list, retries or circuit breaker.
 */
package com.bd.android.shared.velroro;

import android.text.TextUtils;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.cloudguardian.CircuitBreaker;
import com.bd.android.shared.cloudguardian.IsServiceAliveResponse;
import com.bd.android.shared.logging.FileLogging;

import kotlin.Pair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.joda.time.DateTime;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class CloudCommWrapper {
    private static final String TAG = "b";
    /**
     * Volatile so that a dispatch on another thread sees a list swapped in by setServers.
     * Iterating a CopyOnWriteArrayList walks a snapshot, so the loop never sees a half-updated
     * list.
     */
    private volatile CopyOnWriteArrayList<String> servers;
    /**
     * Used as both the connect and the read timeout of every attempt, so one attempt can last up
     * to about twice this value.
     */
    private int timeoutMillis = 30000; //default timeout
    /**
     * Static, so query ids run across all instances. The id only tags log lines, which lets the
     * attempts and the answer of one dispatch be matched up.
     */
    private static int requestCounter = 0;
    /**
     * When true, sendPostRequest makes four attempts per server; when false, it makes one. It does
     * not change the server failover in dispatch.
     */
    private boolean retryOnFailure = false;
    private String clientId;
    private String uuid;

    /**
     * Client id and UUID are read once here, so this instance does not see later changes in the
     * prefs. A null value leaves its header out.
     */
    CloudCommWrapper() {
        clientId = BdCloudComm.getNimbusClientId();
        uuid = CloudCommPrefs.getInstance().getClientUuid();
    }

    /**
     * Returns -102 without any request when the device is offline. When the CircuitBreaker reports
     * the service and method as not alive and holds a complete last response, that stored code and
     * body are returned instead of making a request. A not-alive verdict without a stored response
     * still goes on to a live request.
     */
    private BdCloudCommResponse sendPostRequest(int queryId, String servAddr, String servicePath, String message, String messageType) {
        if(!BDUtils.isNetworkConnected(CloudCommPrefs.getInstance().getContext())){
            FileLogging.logToFile("No internet connection in 'ask' method to: " + servAddr + "/" + servicePath);
            BdCloudCommLogger.logToFileInPrivateZone(Log.ERROR, TAG, "No internet connection in 'ask' method. Service: " + servicePath + ". Payload: " + message + ". Server: " + servAddr);
            return new BdCloudCommResponse(-102, "{\"error\":\"No internet connection\"}");
        }
        // Computed before the breaker check because the breaker is keyed by path plus method. A
        // payload without a method field gives an empty name.
        String method = extractMethodName(message);

        if(servicePath != null) {
            IsServiceAliveResponse isServiceAliveResponse = CircuitBreaker.getInstance().isServiceAlive(servicePath, method);
            if (!isServiceAliveResponse.isServiceAlive()) {
                Pair<Integer, String> lastResponse = isServiceAliveResponse.getLastResponse();
                if(lastResponse != null && lastResponse.getSecond() != null && lastResponse.getFirst() != null){
                    String msg = "answer for (" + queryId + "); --blocked by cloud guardian with last response-- :" + lastResponse.getSecond();
                    FileLogging.logToFile(msg);
                    BdCloudCommLogger.logToFileInPrivateZone(Log.DEBUG, TAG, msg);
                    return new BdCloudCommResponse(lastResponse.getFirst(), lastResponse.getSecond());
                }
            }
        }

        // These keep their values across attempts. If every attempt gets a null connection, the
        // result is -1 with the "UNKNOWN error" message.
        int serverErrorCode = -1;
        String serverAnswer = "";
        String serverUrl = CloudCommUtils.joinUrl(servAddr, servicePath);
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("making POST request (").append(queryId).append(") to: ").append(serverUrl);
        FileLogging.logToFile(logMessage.toString());
        logMessage.append(" \n with payload: ");
        // Only payloads over 4096 characters are shortened, and then to their first 1000. A
        // 3000-character payload is logged whole.
        if (message.length() > 4096) {
            logMessage.append(message.substring(0, 1000)).append("...");
        } else {
            logMessage.append(message);
        }

        BdCloudCommLogger.logToFileInPrivateZone(Log.DEBUG, TAG, logMessage.toString());

        // The counter drops before each pass, so with retry it runs 3, 2, 1, 0 for four passes,
        // logged as attempt #1 to #4 (3 minus the decremented value). Without retry there is one
        // pass, logged as #1.
        int attempts = retryOnFailure ? 3 : 0;

        while (attempts >= 0) {
            attempts--;
            BdCloudCommLogger.logToFileInPrivateZone(Log.DEBUG, TAG, "attempt #" + ((retryOnFailure ? 3 : 0) - attempts) + " for query(" + queryId + ")");
            // A null connection, from a malformed URL or a failed open, uses up one attempt.
            HttpsURLConnection connection = openConnection(serverUrl);

            if (connection != null) {
                // Enabling output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setDoInput(true);

                /** build headers */
                if (clientId != null) {
                    connection.setRequestProperty("X-Nimbus-ClientId", clientId);
                }

                if (uuid != null) {
                    connection.setRequestProperty("X-Nimbus-UUID", uuid);
                }

                connection.setRequestProperty ("Content-type", messageType);

                // Rebuilt from the prefs context on each attempt. The header is left out when that
                // context is null.
                String userAgent = CloudCommUtils.buildUserAgent(CloudCommPrefs.getInstance().getContext());
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }

                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);

                // Request properties can only be read before the connection is made, which is why
                // this logging runs before the output stream is opened.
                if(BDUtils.isLogEnabled()){
                    BDUtils.logDebugDebug(TAG, "===========Request Headers============");
                    Map<String, List<String>> headers = connection.getRequestProperties();
                    for (String key : headers.keySet()){
                        List<String> values = headers.get(key);
                        BDUtils.logDebugDebug(TAG, key + " : " + TextUtils.join(",", values));
                    }

                    BDUtils.logDebugDebug(TAG, "======================================");
                }

                OutputStream outStream;
                // Opening the output stream connects and sends the payload. The specific
                // exceptions are caught before IOException and Exception so that each gets its own
                // negative code. Every branch continues the loop, so a failed write costs one
                // attempt and leaves its code and message for the final error result.
                try {
                    /** add payload*/
                    outStream = connection.getOutputStream();
                    outStream.write(message.getBytes());
                    outStream.close();
                } catch (SSLHandshakeException e) {
                    BdCloudCommLogger.logToFileInPrivateZone(Log.ERROR, TAG, e.toString());
                    serverErrorCode = -105;
                    serverAnswer = "ssl handshake exception";
                    continue;
                } catch (java.net.SocketTimeoutException e) {
                    BdCloudCommLogger.logToFileInPrivateZone(Log.ERROR, TAG, e.toString());
                    serverErrorCode = -103;
                    serverAnswer = "socket timeout";
                    continue;
                } catch (java.util.concurrent.CancellationException e) {
                    BdCloudCommLogger.logToFileInPrivateZone(Log.ERROR, TAG, e.toString());
                    serverErrorCode = -111;
                    serverAnswer = "cancellation exception";
                    continue;
                } catch (UnknownHostException e) {
                    BdCloudCommLogger.logToFileInPrivateZone(Log.ERROR, TAG, e.toString());
                    serverErrorCode = -102;
                    serverAnswer = "unable to resolve host";
                    continue;
                } catch (org.apache.http.conn.ConnectTimeoutException e) {
                    BdCloudCommLogger.logToFileInPrivateZone(Log.ERROR, TAG, e.toString());
                    serverErrorCode = -104;
                    serverAnswer = "connection timeout";
                    continue;
                } catch (IOException e) {
                    BdCloudCommLogger.logToFileInPrivateZone(Log.ERROR, TAG, e.toString());
                    serverErrorCode = -110;
                    serverAnswer = "IO exception when writing to server";
                    continue;
                } catch (Exception e) {
                    BdCloudCommLogger.logToFileInPrivateZone(Log.ERROR, TAG, e.toString());
                    serverErrorCode = -101;
                    serverAnswer = "unknown exception when writing to server";
                    continue;
                }

                // On failure only the message changes; serverErrorCode keeps the value from the
                // previous step, which is -1 on a first attempt.
                try {
                    serverErrorCode = connection.getResponseCode();
                } catch (IOException e) {
                    BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
                    serverAnswer = "IO exception when getting HTTP response code";
                    continue;
                }

                byte[] buffer = new byte[4096];

                // Only exactly 200 counts as success. Any other code, other 2xx codes included,
                // takes the error-stream branch and, with retry on, is tried again.
                if (serverErrorCode == HttpURLConnection.HTTP_OK) {
                    InputStream inStream;
                    try {
                        inStream = new BufferedInputStream(connection.getInputStream());
                    } catch (IOException e) {
                        BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
                        serverAnswer = "IO exception when getting URL input stream";
                        continue;
                    }

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    int readSize;
                    try {
                        while ((readSize = inStream.read(buffer, 0, buffer.length)) != -1) {
                            outputStream.write(buffer, 0, readSize);
                        }
                        inStream.close();
                        outputStream.close();
                        connection.disconnect();
                        serverAnswer = new String(outputStream.toByteArray(), "UTF-8");

                        StringBuilder sb = new StringBuilder();
                        sb.append("server answer for (").append(queryId).append("): ").append(serverAnswer);
                        BdCloudCommLogger.logToFileInPrivateZone(Log.DEBUG, TAG, sb.toString());

                        // A 200 can still carry a JSON-RPC error. It is returned without retry
                        // either way, but the breaker records it as an error event with the
                        // JSON-RPC code rather than as a success.
                        BdCloudCommResponse bdRetrofitCloudCommResponse = new BdCloudCommResponse(serverErrorCode, serverAnswer);
                        if(servicePath != null) {
                            if(bdRetrofitCloudCommResponse.getErrorResponse() == null){
                                CircuitBreaker.getInstance().addSuccessEvent(servicePath, method, DateTime.now().getMillis());
                            } else {
                                CircuitBreaker.getInstance().addErrorEvent(servicePath, method, DateTime.now().getMillis(), serverAnswer, bdRetrofitCloudCommResponse.getErrorCodeFromJsonRPC(), null);
                            }
                        }
                        return bdRetrofitCloudCommResponse;
                    } catch (IOException ex) {
                        try {
                            inStream.close();
                        } catch (IOException ignored) {
                        }
                        connection.disconnect();
                        serverErrorCode = -110;
                        serverAnswer = "IO exception while reading server response";
                    }
                } else {
                    try {
                        /** server error */
                        InputStream in = new BufferedInputStream(connection.getErrorStream());
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        int readSize, totalSize = 0;
                        // The 1024 cap is checked only after each read, so the chunk that crosses
                        // it is kept whole. For example, a first read of 4096 bytes keeps all
                        // 4096, and the next chunk is read but dropped.
                        while ((readSize = in.read(buffer, 0, buffer.length)) != -1 && totalSize < 1024) {
                            totalSize += readSize;
                            outputStream.write(buffer, 0, readSize);
                        }
                        in.close();
                        outputStream.close();
                        serverAnswer = new String(outputStream.toByteArray(), "UTF-8").trim();
                    } catch (IOException ex1) {
                        serverAnswer = "error while reading http status line";
                    }
                    FileLogging.logToFile("server error for (" + queryId + "): " + serverAnswer);
                }
            } else {
                serverAnswer = "UNKNOWN error while getting HTTP url connection";
            }
        }

        // After the last attempt the final message is wrapped as {"error": message}, which becomes
        // the body of the returned response.
        JSONObject errorRet = new JSONObject();
        try {
            errorRet.put("error", serverAnswer);
        } catch (org.json.JSONException e) {

        }

        // Host resolution failures (-102) are not counted against the service in the breaker. The
        // early returns for offline and for breaker short-circuits never reach this point.
        if(servicePath != null && serverErrorCode != -102) {
            CircuitBreaker.getInstance().addErrorEvent(servicePath, method, DateTime.now().getMillis(), serverAnswer, null, serverErrorCode);
        }
        // The code is whichever one the last attempt set, for example -103 if the last write timed
        // out.
        return new BdCloudCommResponse(serverErrorCode, errorRet.toString());
    }

    private HttpsURLConnection openConnection(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return null;
        }

        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return null;
        }
        return connection;
    }

    /**
     * Extracts the value of the "method" field from a JSON payload.
     * @param message the json string that is sent to server
     * @return String method name
     */
    private String extractMethodName(String message){
        if(TextUtils.isEmpty(message)){
            return "";
        }

        // The first match anywhere in the string wins, even inside nested objects.
        // {"id":1,"method":"get_info"} gives "get_info", while a name with characters other than
        // letters, digits, hyphen or underscore does not match and gives "".
        String pattern = "\"method\"\\s*:\\s*\"([a-zA-Z0-9-_]*)\".*";
        Matcher m1 = Pattern.compile(pattern).matcher(message);
        if(m1.find() && m1.groupCount() > 0) {
            return m1.group(1);
        }

        return "";
    }

    BdCloudCommResponse send(String service, String message) {
        // JSON payloads go through dispatch with the application/json content type.
        return dispatch(service, message, "application/json");
    }

    BdCloudCommResponse dispatch(String service, String message, String messageType) {
        // Every server tried for this request shares the same query id.
        int queryId = requestCounter++;
        BDUtils.logDebugDebug("DISPATCH", "Request in BdCloudCommWrapper...");
        BDUtils.logDebugDebug("DISPATCH", " Dispatched request, mServers = " + servers);
        BdCloudCommResponse bdRetrofitCloudCommResponse = null;
        // Stops at the first server that answers 200, including a 200 that carries a JSON-RPC
        // error; otherwise the last server's result is returned. With an empty list nothing is
        // sent, and the null result is reported and then returned as null.
        for (String server : servers) {
            BDUtils.logDebugDebug("DISPATCH", " Making request on " + server + " ...");
            bdRetrofitCloudCommResponse = sendPostRequest(queryId, server, service, message, messageType);
            if(bdRetrofitCloudCommResponse.getHttpResponseCode() == 200){
                break;
            }
        }

        if(bdRetrofitCloudCommResponse == null) {
            BdCloudComm.report(new NullPointerException("Service : " + service + ", request response is null"));
        }
        return bdRetrofitCloudCommResponse;
    }

    /**
     * Header entries with null values are skipped. The status stays -109 with an empty answer when
     * execute() throws IOException.
     */
    public BdCloudCommResponse postWithHeaders(String url, Map<String, String> headers){

        // A new OkHttpClient with the library's default timeouts is built for each call, so
        // timeoutMillis, retryOnFailure and the server list do not apply. The empty byte array
        // makes a POST with a zero-length body.
        OkHttpClient client = new OkHttpClient();
        RequestBody bdyRequest = RequestBody.create(new byte[0]);
        Headers.Builder headBuilder = new Headers.Builder();

        for(String key : headers.keySet()){
              String value = headers.get(key);
              if(value != null) {
                  headBuilder.add(key, value);
              }
        }

        Request request = new Request.Builder()
                .url(url)
                .post(bdyRequest)
                .headers(headBuilder.build())
                .build();

        Call call = client.newCall(request);
        String answer = "";
        int statusCode = -109;

        BDUtils.logDebugDebug(TAG, "Making post request to " + url + "with headers " + headBuilder.build());

        try {
            Response response = call.execute();
            statusCode = response.code();
            answer = response.body().string();
        } catch (IOException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
        }
        return new BdCloudCommResponse(statusCode, answer);
    }

    void setTimeoutMillis(long timeoutMillis) {
        // The cast keeps only the low 32 bits, so callers must pass values that fit in an int.
        this.timeoutMillis = (int) timeoutMillis;
    }

    /**
     * The list is replaced, never cleared in place, so a dispatch running meanwhile keeps a
     * complete snapshot.
     */
    void setServers(List<String> serversAddresses) {
        servers = new CopyOnWriteArrayList<String>(serversAddresses);
    }

    void setRetryOnFailure(boolean retryOnFailure) {
        // The attempt count is fixed when sendPostRequest starts, so a change only affects
        // requests that start afterwards.
        this.retryOnFailure = retryOnFailure;
    }
}
