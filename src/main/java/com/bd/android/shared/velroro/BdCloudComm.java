package com.bd.android.shared.velroro;

import android.content.Context;
import android.os.AsyncTask;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.cloudguardian.CircuitBreaker;
import com.bd.android.shared.crash.ICrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import time.Clock;
import android.util.Pair;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BdCloudComm
{
	private final CloudCommWrapper mBdCloudCommWrapper;
	private volatile CopyOnWriteArrayList<String> mServerURLs = new CopyOnWriteArrayList<>();
	private boolean mUseRetries;

	private static final String HTTPS_PREFIX = "https://";

	private boolean mUseCustomServer = false;
	static final int DEFAULT_TIMEOUT_SECONDS = 30;
	private final CloudCommPrefs mPrefs;
	private static String NIMBUS_CLIENT_ID;

	public static final String HEADER_CLIENT_ID = "X-Nimbus-ClientId";
	public static final String HEADER_UUID = "X-Nimbus-UUID";

	public BdCloudComm()
	{
		mPrefs = CloudCommPrefs.getInstance();

		readServers();

		mBdCloudCommWrapper = new CloudCommWrapper();
		mBdCloudCommWrapper.setServers(mServerURLs);
		setUseRetries(true);
	}

	public static void initialize(Context context, String clientId)
	{
		CircuitBreaker.init();
		CloudCommPrefs.getOrCreate(context);
		NIMBUS_CLIENT_ID = clientId;
	}

	public static void initialize(Context context, String clientId, ICrashReporter crashReporter)
	{
		initialize(context, clientId);
		sReporter = crashReporter;
	}

	public static boolean isInitialized()
	{
		return CloudCommPrefs.getInstance() != null && NIMBUS_CLIENT_ID != null;
	}

	public static String getNimbusClientId()
	{
		return NIMBUS_CLIENT_ID;
	}

	public static String getNimbusUUID()
	{
		return CloudCommPrefs.getInstance().getClientUuid();
	}

	private static ICrashReporter sReporter;

	static void report(Throwable throwable)
	{
		final ICrashReporter reporterInstance = sReporter;
		if(reporterInstance != null)
		{
			reporterInstance.report(throwable);
		}
	}

	static void reporterLog(String message)
	{
		final ICrashReporter reporterInstance = sReporter;
		if(reporterInstance != null)
		{
			reporterInstance.log(message);
		}
	}

	protected synchronized void refreshServers()
	{
		if(!mUseRetries || mUseCustomServer) // if not using retries or using custom server, do not refresh
			return;

		long lastRefreshTimestamp = mPrefs.getLastRefreshTime();
		//check if it's time to do sanity check on the servers
		if( Math.abs(Clock.now() - lastRefreshTimestamp)/1000 < mPrefs.getBenchmarkInterval())
			return;

		BDUtils.logDebugDebug("DISPATCH", "Servers set in BdCloudCommWrapper...");

		//get backup server list
		BdCloudCommResponse uploadResponse = mBdCloudCommWrapper.send("bdnc/config", (new JSONObject()).toString());
		if (uploadResponse == null || uploadResponse.getHttpResponseCode() != 200) return;
		JSONObject responseJson = uploadResponse.getJsonRpcResponse();
		if (responseJson == null) return;
		try
		{
			int benchmarkInterval = responseJson.getInt("benchmarkInterval");
			BDUtils.logDebugDebug("DISPATCH", " benchmarkInterval = "+benchmarkInterval);
			mPrefs.setBenchmarkInterval(benchmarkInterval);
			JSONArray responseServerList = responseJson.getJSONArray("servers");
			if (responseServerList != null)
			{
				BDUtils.logDebugDebug("DISPATCH", "Loading backup server list... ");
				List<String> newServers = new ArrayList<>();

				// default server is always first
				String defaultServer = validateServerName(CloudCommPrefs.getInstance().getNimbusTarget());
				if (!newServers.contains(defaultServer)) newServers.add(defaultServer);

				// append to mServerURLs shuffled parsed servers from response
				List<String> tempList = new LinkedList<>();
				for (int i = 0; i < responseServerList.length(); ++i)
				{
					String serverName = validateServerName(responseServerList.getString(i));
					if (!tempList.contains(serverName))
					{
						tempList.add(serverName);
						BDUtils.logDebugDebug("DISPATCH", " server = "+serverName);
					}
				}
				Collections.shuffle(tempList);
				newServers.addAll(tempList);
				mServerURLs = new CopyOnWriteArrayList<>(newServers);

				mBdCloudCommWrapper.setServers(mServerURLs);
				mPrefs.setDispatchList(mServerURLs);
			}

			mPrefs.setLastRefreshTime(Clock.now());
		}
		catch(JSONException e)
		{
			BDUtils.logDebugError("DISPATCH"," jsonException = "+e);
		}
	}

	static CloudCommWrapper getCommWrapper(BdCloudComm bdCloudComm)
	{
		return bdCloudComm.mBdCloudCommWrapper;
	}

	public void setServerName(String serverName)
	{
		if(CloudCommPrefs.getInstance().getNimbusTarget().equals(serverName))
		{
			if (mUseCustomServer)
			{
				mUseCustomServer = false;
				readServers();
				mBdCloudCommWrapper.setServers(this.mServerURLs);
			}
			return;
		}

		mUseCustomServer = true;
		this.mServerURLs = new CopyOnWriteArrayList<>(Collections.singletonList(serverName));
		mBdCloudCommWrapper.setServers(this.mServerURLs);
	}

	public void setTimeout(int timeoutSeconds)
	{
		if (timeoutSeconds < 3 || timeoutSeconds > 60)
			timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
		mBdCloudCommWrapper.setTimeoutMillis(timeoutSeconds*1000);
	}

	public void setUseRetries(boolean useRetries)
	{
		mUseRetries = useRetries;
		mBdCloudCommWrapper.setRetryOnFailure(useRetries);
	}

	private class RequestTask extends AsyncTask<Void, Void, BdCloudCommResponse>
	{
		private String url;
		private String payload;
		private ResponseCallback callback;

		public RequestTask(String url, String payload, ResponseCallback callback)
		{
			this.url = url;
			this.payload = payload;
			this.callback = callback;
		}

		@Override
		protected BdCloudCommResponse doInBackground(Void... params)
		{
			refreshServers();
			return BdCloudComm.getCommWrapper(BdCloudComm.this).send(url, payload);
		}

		@Override
		protected void onPostExecute(BdCloudCommResponse result)
		{
			if (callback != null)
				callback.onResponseCallback(result);
		}
	}

	/**
	 * Load servers from preferences;
	 * if no servers are saved, the default server from preferences is used
	 */
	private void readServers()
	{
		List<String> result = mPrefs.getDispatchList();
		mServerURLs = (result == null) ? new CopyOnWriteArrayList<String>() : new CopyOnWriteArrayList<>(result);
		if (mServerURLs.size() == 0)
			mServerURLs.add(validateServerName(CloudCommPrefs.getInstance().getNimbusTarget()));
	}

	private static JSONObject build(Object... a)
	{
		JSONObject jo = new JSONObject();
		if (a.length % 2 != 0)
			return new JSONObject();

		try {
			for (int i = 0; i < a.length; i += 2)
				jo.put((String) a[i], a[i+1]);
		}
		catch (JSONException e) {
			// keep the pairs added so far
		}

		return jo;
	}


	private JSONObject getRequestPayload(String method, JSONObject params, JSONObject connectSource)
	{
		JSONObject payload = new JSONObject();
		JSONObject paramsJson = new JSONObject();

		try
		{
			payload.put("id", 1);
			payload.put("jsonrpc", "2.0");
			payload.put("method", method);
		}
		catch (JSONException e)
		{
		}

		try
		{
			if (params != null && params.length() > 0)
			{
				Iterator iterator = params.keys();
				while (iterator.hasNext())
				{
					String key = (String) iterator.next();
					paramsJson.put(key, params.get(key));
				}
			}
		}
		catch (JSONException e)
		{
		}

		try
		{
			if (connectSource != null && connectSource.length() > 0)
				paramsJson.put("connect_source", connectSource);
		}
		catch (JSONException e)
		{
		}

		if (paramsJson.length() > 0)
		{
			try
			{
				payload.put("params", paramsJson);
			}
			catch (JSONException e)
			{
			}
		}

		return payload;
	}

	
	private JSONObject getRequestdata(JSONObject connectSource, String method, int id, Object... args)
	{

		return build("jsonrpc","2.0","id", id,"method",method,"params",build(buildarg(connectSource,args).toArray()));
	}

	private List<Object> buildarg(JSONObject connectSource,Object... args){
		List<Object> arglist = new ArrayList<>();
		arglist.add("connect_source");
		arglist.add(connectSource);
		arglist.addAll(Arrays.asList(args));

		return arglist;
	}

	/**
	 * Returns the User-Agent header string.
	 * Please use this only to add this header in third party tools.
	 *
	 * @return User-Agent header string to be used
	 */
	public static String buildUserAgentHeader()
	{
		return CloudCommUtils.buildUserAgent(CloudCommPrefs.getInstance().getContext());
	}

	/**
	 * Send data to backend module and cloud
	 *
	 * @param method        module name
	 * @param params        request payload
	 * @return method response
	 */
	public BdCloudCommResponse request(String method, JSONObject params)
	{
		refreshServers();

		return mBdCloudCommWrapper.send(method, params.toString());
	}

	/**
	 * Send data to backend module and cloud
	 *
	 * @param method        module name
	 * @param methodName    method name used by cloud
	 * @param params        call params
	 * @param connectSource map with connect source keys: connect_source: package, device_id
	 * @return method response
	 */
	public BdCloudCommResponse request(String method, String methodName, JSONObject params, JSONObject connectSource)
	{
		refreshServers();
		JSONObject payload = getRequestPayload(methodName, params, connectSource);

		return mBdCloudCommWrapper.send(method, payload.toString());
	}

	/**
	 * Send batch messages to backend module andcloud
	 * @param method module
	 * @param connectSourceinfo json with connect source info
	 * @param listmethods list of methodes array (methodname--arg)
	 * @return method response
	 */
	public BdCloudCommResponse requestbatch(String method, JSONObject connectSourceinfo, List<Pair<String, Object[]>> listmethods) {
		refreshServers();
		JSONArray payloads = new JSONArray();
		int id=1;
		for (Pair<String, Object[]> pair : listmethods) {
			JSONObject payload = getRequestdata(connectSourceinfo, pair.first, id, pair.second);
			payloads.put(payload);
			id++;
		}

		return mBdCloudCommWrapper.send(method, payloads.toString());
	}

	/**
	 * Sending data to backend module and cloud and execute callback when complete
	 *
	 * @param method        module name
	 * @param methodName    method name used by cloud
	 * @param params        call params
	 * @param connectSource map with connect source keys: connect_source: package, device_id
	 * @param callback      callback to be executed when the request has completed, can be null
	 */
	public void requestAsync(String method, String methodName, JSONObject params, JSONObject connectSource, ResponseCallback callback)
	{
		JSONObject payload = getRequestPayload(methodName, params, connectSource);
		RequestTask requestTask = new RequestTask(method, payload.toString(), callback);
		requestTask.execute(null, null);
	}

	/**
	 * Send data to backend module and cloud and wait for the response
	 *
	 * @param method  module name
	 * @param payload call params as JSONArray
	 * @param callTag tag passed along with the request
	 * @return method response
	 */
	public BdCloudCommResponse request(String method, JSONArray payload, String callTag)
	{
		refreshServers();
		return mBdCloudCommWrapper.dispatch(method, payload.toString(),callTag);
	}


	/**
	 * Sending data to backend module and cloud and execute callback when complete
	 *
	 * @param method   module name
	 * @param payload  request payload
	 * @param callback callback to be executed when the request has completed, can be null
	 */
	public void requestAsync(String method, String payload, ResponseCallback callback)
	{
		RequestTask requestTask = new RequestTask(method, payload, callback);
		requestTask.execute(null, null);
	}

	/**
	 * Send a file to backend and wait for the response
	 *
	 * @param method module name
	 * @param mFile  cloud module call params
	 * @return method response
	 */
	public BdCloudCommResponse request(String method, File mFile)
	{
		refreshServers();
		return requestUploadFile(method, mFile,null);
	}

	public BdCloudCommResponse request(String method, File mFile,String tpwd)
	{
		refreshServers();
		return requestUploadFile(method, mFile,tpwd);
	}

	/**
	 * Send a file to backend and execute callback when complete
	 *
	 * @param method   module name
	 * @param mFile    cloud module call params
	 * @param callback callback to be executed when the request has completed, can be null
	 */
	public void requestAsync(String method, File mFile, ResponseCallback callback)
	{
		refreshThenUploadAsync(method, mFile, null, callback);
	}

	public void requestAsync(String url, File mFile, String headerOption, ResponseCallback callback)
	{
		refreshThenUploadAsync(url, mFile, headerOption, callback);
	}

	private void refreshThenUploadAsync(final String method, final File mFile, final String headerOption, final ResponseCallback callback)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				refreshServers();
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				requestUploadFileAsync(method, mFile, headerOption, callback);
			}
		}.execute();
	}

	/**
	 * Dispatching data to servers in list order, until one responds
	 *
	 * @param method  cloud module
	 * @param mFile   file to upload
	 * @return last server response, or null if there are no servers
	 */
	private BdCloudCommResponse requestUploadFile(String method, File mFile, String headerOption)
	{
		BDUtils.logDebugDebug("DISPATCH", "BdCloudComm requestUploadFile() call...");

		BdCloudCommResponse res = null;
		for (String serverName : this.mServerURLs)
		{
			BDUtils.logDebugDebug("DISPATCH", " Dispatch server, trying - " + serverName);
			String finalUrl = CloudCommUtils.joinUrl(serverName,method);

			res = FileUploader.getInstance().uploadFileBlocking(finalUrl, mFile, headerOption, mUseRetries);
			if (res.getHttpResponseCode() == 200) return res;
		}

		return res;
	}

	/**
	 * Upload a file to backed asynchronously, not waiting for the request to finish
	 *
	 * @param method   cloud module
	 * @param mFile    file to upload
	 * @param callback callback to be executed when the request has completed
	 */
	private void requestUploadFileAsync(String method, File mFile, String headerOption, ResponseCallback callback)
	{
		List<String> finalUrls = new ArrayList<>();
		for (String serverName : this.mServerURLs)
			finalUrls.add(CloudCommUtils.joinUrl(serverName,method));
		FileUploader.getInstance().uploadToServers(finalUrls, mFile, headerOption, callback, mUseRetries);
	}

	/**
	 * Post to the given url, not wrapping the data in json rpc
	 *
	 * @param url     url to post to
	 * @param headers post data as header key-value pairs
	 * @return response data
	 */
	public BdCloudCommResponse requestPostToPlainHttp(String url, Map<String, String> headers) {
		return mBdCloudCommWrapper.postWithHeaders(url, headers);
	}

	public BdCloudCommResponse requestToNonDefaultUrl(String url, File file) {
		return FileUploader.getInstance().uploadFileBlocking(url, file, null, mUseRetries);
	}

	public void requestToNonDefaultUrlAsync(String url, File file, ResponseCallback callback) {
		FileUploader.getInstance().uploadToSingleServer(url, file, null, callback, mUseRetries);
	}

	public BdCloudCommResponse requestToNonDefaultUrl(String url, File file, String headerOption) {
		return FileUploader.getInstance().uploadFileBlocking(url, file, headerOption, mUseRetries);
	}

	public void requestToNonDefaultUrlAsync(String url, File file, String headerOption, ResponseCallback callback) {
		FileUploader.getInstance().uploadToSingleServer(url, file, headerOption, callback, mUseRetries);
	}

	// adds the https scheme when missing and strips a trailing slash; falls back to the default server
	static String validateServerName(String url) {
		if (url != null && !url.isEmpty()) {
			if (!url.startsWith("http"))
				url = HTTPS_PREFIX + url;
			return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		}
		return "https://cloud.example";
	}

	public interface ResponseCallback
    {
		void onResponseCallback(BdCloudCommResponse response);
    }
}
