/*
 * Posts a query string over HttpsURLConnection to a list of servers, trying each in order until
 * one answers HTTP 200. Before sending, postQuery consults the shared CircuitBreaker. For a
 * service it marks as not alive, it may return a stored last response. Afterwards it records a
 * success or error event for the service and for the JSON-RPC method taken from the query. Client
 * id and UUID are read once at construction. setServers must be called before dispatch, and
 * setRetryEnabled turns one attempt per server into four.
 */
package app.cloud2;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

import kotlin.Pair;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import com.bd.android.shared.cloudguardian.CircuitBreaker;
import com.bd.android.shared.cloudguardian.IsServiceAliveResponse;
import com.bd.android.shared.BDUtils;

class CloudRequester {

    private static final String logTag = "e";
    private static int requestCounter = 0;
    /**
     * Replaced as a whole by setServers; volatile so that a dispatch on another thread sees the
     * newest list.
     */
    private volatile CopyOnWriteArrayList<String> servers;
    private int timeoutMillis = 30 * 1000;
    private boolean retryEnabled = false;

    /**
     * Both header values are captured when the object is built, so later changes to their sources
     * are not seen by this instance.
     */
    private String clientId = CloudCommWrapper.getApiKey();
    private String uuid = DispatchPrefs.peekInstance().getClientUuid();

    private CloudResponse postQuery(
            int queryId, String server, String service, String query,
            String contentType) {

        // The method name keys circuit-breaker records together with the service; with a null
        // service no breaker check or record is made.
        final String method = extractMethodName(query);
        if (service != null) {
            final CircuitBreaker breaker = CircuitBreaker.getInstance();

            final IsServiceAliveResponse isService = breaker.isServiceAlive(
                    service, method);

            // A service marked not alive is short-circuited only when a complete last response,
            // both code and body, is stored; otherwise the request still goes out.
            if (!isService.isServiceAlive()) {
                final Pair<Integer, String> lastResp =
                        isService.getLastResponse();
                if (lastResp != null && lastResp.getSecond() != null
                        && lastResp.getFirst() != null) {
                    CloudCommLogger.log(Log.DEBUG, logTag,
                            "answer for (" + queryId + ");" +
                                    " --blocked by cloud guardian with last response-- :"
                                    + lastResp.getSecond());
                    return new CloudResponse(lastResp.getFirst(),
                            lastResp.getSecond());
                }
            }
        }

        final String url = UrlUtils.joinUrl(server, service);
        CloudCommLogger.log(Log.DEBUG, logTag,
                "making POST request (" + queryId + ") to: " + url
                        + " \n with payload: " + query);

        String errorLine = "";
        int responseCode = -1;
        // The loop runs while timeToLive, starting at 3 or 0, is still at least zero, giving four
        // attempts with retries or one without. The logged attempt number is 3 minus the already
        // decremented counter, so 1 to 4.
        int timeToLive = (retryEnabled) ? 3 : 0;

        while (timeToLive >= 0) {
            timeToLive--;
            CloudCommLogger.log(Log.DEBUG, logTag,
                    "attempt #" + ((retryEnabled) ? (3 - timeToLive) : (1))
                            + " for query(" + queryId + ")");

            final HttpsURLConnection connection = this.openConnection(url);

            // A failed connection open skips everything below and moves to the next attempt with
            // this error line.
            if (connection == null) {
                errorLine = "UNKNOWN error while getting HTTP url connection";
            } else {
                connection.setDoOutput(true);
                connection.setDoInput(true);

                if (clientId != null)
                    connection.setRequestProperty("X-Nimbus-ClientId", clientId);
                if (uuid != null)
                    connection.setRequestProperty("X-Nimbus-UUID", uuid);
                connection.setRequestProperty("Content-type", contentType);

                final DispatchPrefs prefs = DispatchPrefs.peekInstance();
                String userAgent = UrlUtils.userAgent(prefs.getContext());
                if (userAgent != null)
                    connection.setRequestProperty("User-Agent", userAgent);

                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);

                if (BDUtils.isLogEnabled()) {
                    BDUtils.logDebug(logTag, "===========Request Headers============");
                    Map<String, List<String>> props =
                            connection.getRequestProperties();

                    for (String k : props.keySet()) {
                        List<String> v = props.get(k);
                        BDUtils.logDebug(logTag, k + " : " + TextUtils.join(",", v));
                    }

                    BDUtils.logDebug(logTag, "======================================");
                }

                // Write failures close the connection and retry. Only an unknown host sets a
                // status code (-102), so other write failures keep the code from the previous
                // attempt, or -1 on the first.
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(query.getBytes());
                } catch (SSLHandshakeException e) {
                    CloudCommLogger.log(Log.ERROR, logTag, e.toString());
                    errorLine = "ssl handshake exception";
                    connection.disconnect();
                    continue;
                } catch (UnknownHostException e) {
                    CloudCommLogger.log(Log.ERROR, logTag, e.toString());
                    errorLine = "unable to resolve host";
                    responseCode = -102;
                    connection.disconnect();
                    continue;
                } catch (IOException e) {
                    CloudCommLogger.log(Log.ERROR, logTag, e.toString());
                    errorLine = "IO exception when writing to server";
                    connection.disconnect();
                    continue;
                }

                try {
                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    BDUtils.logError(logTag, Log.getStackTraceString(e));
                    errorLine = "IO exception when getting HTTP response" +
                            " code";
                    continue;
                }

                // Buffer shared by the success read and the error read of this attempt.
                int bufferSize = 4 * 1024;
                byte buffer[] = new byte[bufferSize];
                // HTTP_OK is 200. Any other code takes the error-stream branch, which reads the
                // message and then falls through to the next attempt rather than returning.
                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    BufferedInputStream bufferedIn;
                    ByteArrayOutputStream bo;

                    try {
                        bufferedIn = new BufferedInputStream(
                                connection.getInputStream());
                    } catch (IOException e) {
                        BDUtils.logError(logTag, Log.getStackTraceString(e));
                        errorLine = "IO exception when getting URL input" +
                                " stream";
                        continue;
                    }

                    bo = new ByteArrayOutputStream();
                    try {
                        int readBytes;
                        while ((readBytes = bufferedIn.read(buffer, 0,
                                bufferSize)) != -1) {
                            bo.write(buffer, 0, readBytes);
                        }
                        // The body is decoded as UTF-8 only after the whole stream is read, and
                        // the connection is closed before the breaker is updated.
                        bufferedIn.close();
                        bo.close();
                        connection.disconnect();
                        String answer = new String(bo.toByteArray(),
                                "UTF-8");

                        CloudCommLogger.log(Log.DEBUG, logTag,
                                "server answer for (" + queryId + "): " + answer);


                        final CloudResponse cloudResponse =
                                new CloudResponse(responseCode, answer);
                        if (service != null) {
                            final CircuitBreaker breaker =
                                    CircuitBreaker.getInstance();
                            // A 200 whose body carries an error JSON still counts as a breaker
                            // error event, with the body and its error code attached.
                            if (cloudResponse.getErrorJson() != null) {
                                breaker.addErrorEvent(service, method,
                                        DateTime.now().getMillis(),
                                        /* error json  or result */
                                        answer,
                                        cloudResponse.getErrorCode(),
                                        null);
                            } else {
                                breaker.addSuccessEvent(service, method,
                                        DateTime.now().getMillis());
                            }
                        }

                        return cloudResponse;
                    } catch (IOException e) {
                        errorLine = "IO exception while reading server response";
                        // A read failure sets -110 and lets the loop try again.
                        responseCode = -110;
                        try {
                            bufferedIn.close();
                        } catch (IOException ignored) {
                        }
                        connection.disconnect();
                    }
                } else {
                    try {
                        final BufferedInputStream bufferedIn = new BufferedInputStream(
                                connection.getErrorStream());
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        int read = 0;
                        int n;
                        // Reading stops once the collected length reaches 1024. A single read
                        // takes up to 4096 bytes, so the kept text can exceed 1024, but the chunk
                        // read after the limit is dropped.
                        while ((n = bufferedIn.read(buffer, 0, bufferSize)) != -1
                                && read < 1024) {
                            read += n;
                            bo.write(buffer, 0, n);
                        }
                        bufferedIn.close();
                        bo.close();

                        errorLine = new String(bo.toByteArray(),
                                "UTF-8")
                                .trim();
                    } catch (IOException ioe) {
                        errorLine = "error while reading http status line";
                    }
                }
            }
        }

        // Reached only after every attempt failed: the last error line and status code become
        // {"error": line}.
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("error", errorLine);
        } catch (JSONException e) {
        }

        // Host-name lookup failures (-102) are not recorded in the breaker, so they do not count
        // against the service.
        if (service != null && responseCode != -102) {
            final CircuitBreaker breaker = CircuitBreaker.getInstance();
            breaker.addErrorEvent(service, method, DateTime.now().getMillis(),
                    errorLine, null, responseCode);
        }

        return new CloudResponse(responseCode, errorJson.toString());
    }

    /**
     * The URL must be https, since the opened connection is cast to HttpsURLConnection; malformed
     * URLs and open failures give null.
     */
    private HttpsURLConnection openConnection(String urlLine) {
        final URL url;

        try {
            url = new URL(urlLine);
        } catch (MalformedURLException e) {
            BDUtils.logError(logTag, Log.getStackTraceString(e));
            return null;
        }

        try {
            return (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            BDUtils.logError(logTag, Log.getStackTraceString(e));
            return null;
        }
    }

    private String extractMethodName(String query) {
        if (TextUtils.isEmpty(query))
            return "";

        // Finds the first "method": "name" pair; for example {"method":"add","params":{}} gives
        // "add". No match, or an empty query, gives an empty string.
        final Pattern p = Pattern.compile(
                "\"method\"\\s*:\\s*\"([a-zA-Z0-9-_]*)\".*");
        final Matcher m = p.matcher(query);
        if (m.find()
                && m.groupCount() > 0) {
            return m.group(1);
        }
        return "";
    }

    CloudResponse dispatch(String service, String query,
                           String contentType) {
        int queryId = requestCounter++;
        BDUtils.logDebug("DISPATCH", "Request in BdCloudCommWrapper...");
        BDUtils.logDebug("DISPATCH", " Dispatched request, mServers = " + servers);
        CloudResponse cloudResponse = null;
        // Servers are tried in list order, and the response of the last server tried is returned
        // when none gives 200.
        for (String server : servers) {
            BDUtils.logDebug("DISPATCH", " Making request on " + server + " ...");
            cloudResponse = postQuery(queryId, server, service, query,
                    contentType);
            if (cloudResponse.getStatusCode() == 200)
                break;
        }
        // postQuery always returns an object, so only an empty server list leaves this null; that
        // case is reported and null is returned.
        if (cloudResponse == null) {
            CloudCommWrapper.reportError(new NullPointerException(
                    "Service : " + service + ", request response is null"));
        }
        return cloudResponse;
    }

    /**
     * Copies the caller's list into a new instance, so later changes to that list are not seen,
     * and a dispatch running meanwhile keeps a complete snapshot.
     */
    void setServers(List<String> servers) {
        this.servers = new CopyOnWriteArrayList<>(servers);
    }

    /**
     * Every query sent this way is labelled application/json.
     */
    CloudResponse request(String service, String query) {
        return dispatch(service, query, "application/json");
    }

    /**
     * Read when each postQuery starts its attempt loop, so a change affects only later queries.
     */
    void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }
}
