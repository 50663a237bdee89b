/*
 * Keeps one lazily created instance that holds the application context, a target string from
 * resources, and the private "bd.connect" preferences. It persists the dispatch server list as a
 * JSON array string, along with a benchmark interval, a last refresh time and a generated client
 * UUID. getInstance returns null until getOrCreate has run once, and later getOrCreate calls
 * ignore their context.
 */
package com.bd.android.shared.velroro;

import android.content.Context;
import android.content.SharedPreferences;

import com.bd.android.shared.R;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class CloudCommPrefs {
	private static CloudCommPrefs instance;
	private Context context;
	private String nimbusTarget;
	private SharedPreferences preferences = null;

	private CloudCommPrefs(Context context)
	{
		this.context = context;
		preferences = context.getSharedPreferences("bd.connect", Context.MODE_PRIVATE);
		nimbusTarget = context.getString(R.string.NIMBUS_TARGET);
		// Any stored "client_id" entry is deleted whenever the instance is built.
		if (preferences.contains("client_id"))
			preferences.edit().remove("client_id").apply();
	}

	static synchronized CloudCommPrefs getInstance(){
		return instance;
	}

	static synchronized CloudCommPrefs getOrCreate(Context context)
	{
		if (instance == null)
			instance = new CloudCommPrefs(context);

		return instance;
	}
	
	int getBenchmarkInterval() {
		return preferences.getInt("dispatch_benchmark_interval", 3600);
	}
	public Context getContext() {
		return context;
	}
	
	String getNimbusTarget() {
		return nimbusTarget;
	}
	
	List<String> getDispatchList() {
		List<String> dispatchList = new LinkedList<>();
		try {
			JSONArray serverList = new JSONArray(preferences.getString("dispatch_list", "[]"));
	
			for (int i = 0; i < serverList.length(); i++) {
				try {
					dispatchList.add(serverList.getString(i));
				} catch (JSONException e) {
					BdCloudComm.reporterLog("jsonException when reading server list from prefs: " + e.getMessage());
				}
			}
		} catch (JSONException e) {
			// A stored list that cannot be parsed yields null rather than an empty list, while
			// single unreadable entries are reported and skipped instead.
			return null;
		}
		return dispatchList;
	}

	long getLastRefreshTime() {
		return preferences.getLong("dispatch_last_refresh_time", 0);
	}
	
	/**
	 * Synchronized so that two first callers cannot each store a different UUID; apply updates the
	 * in-memory values at once, so the read below sees the new one.
	 */
	synchronized String getClientUuid()
	{
		if (!preferences.contains("client_uuid"))
			preferences.edit().putString("client_uuid", UUID.randomUUID().toString()).apply();
		
		return preferences.getString("client_uuid", null);
	}	
	
	void setBenchmarkInterval(int interval) {
		preferences.edit().putInt("dispatch_benchmark_interval", interval).apply();
	}
	
	void setDispatchList(CopyOnWriteArrayList<String> dispatchList) {	
		JSONArray serverList = new JSONArray(dispatchList);
		preferences.edit().putString("dispatch_list", serverList.toString()).apply();
	}
	
	void setLastRefreshTime(long time) {
		preferences.edit().putLong("dispatch_last_refresh_time", time).apply();
	}
}
