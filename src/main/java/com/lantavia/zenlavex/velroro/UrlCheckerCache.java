package com.lantavia.zenlavex.velroro;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.LambadaZenlaVex;
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;

import exemptions.ExemptionChecker;

import reporting.ErrorReporter;

import app.evrovio.Logger;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cache of cloud URL check responses, keyed by URL and then by the LambadaUrl key. All access goes
 * through the lock in cacheResponse and checkCached.
 */
class UrlCheckerCache {

	private static final int COMPRESSION_THRESHOLD = 100;
	private final ReentrantLock lock = new ReentrantLock();
	private final HashMap<String, HashMap<Long, UrlCheckerResponse>> responseCache = new HashMap<>();
	private final AppContext context;
	private final ErrorReporter errorReporter;
	private final Logger tagFactory;
	private final String tag;

	UrlCheckerCache(AppContext context, ErrorReporter errorReporter, Logger tagFactory) {
		this.context = context;
		this.errorReporter = errorReporter;
		this.tagFactory = tagFactory;
		tag = tagFactory.getTag(this);
	}

	private void storeResponse(LambadaUrl raltaNia, UrlCheckerResponse ucResponse) {
		HashMap<Long, UrlCheckerResponse> ucResponses = responseCache.get(raltaNia.getUrl());
		if (ucResponses == null) {
			ucResponses = new HashMap<>();
		}

		// A later response for the same URL and key replaces the earlier one.
		ucResponses.put(raltaNia.getKey(), ucResponse);
		responseCache.put(raltaNia.getUrl(), ucResponses);
	}

	private boolean applyCachedResponse(LambadaUrl url, LambadaZenlaVex alert) {
		// Size counts distinct URLs, not responses. Past 100 URLs the whole cache is dropped
		// before the lookup, so that lookup always misses.
		if (responseCache.size() > COMPRESSION_THRESHOLD) {
			responseCache.clear();
		}

		HashMap<Long, UrlCheckerResponse> endpointResponses = responseCache.get(url.getUrl());
		if (endpointResponses == null) {
			return false;
		}

		Long endpointId = url.getKey();

		UrlCheckerResponse cached = endpointResponses.get(endpointId);
		if (cached == null) {
			return false;
		}

		// Expired entries are removed only on lookup. An emptied URL bucket is removed too, so it
		// stops counting towards the threshold.
		if (cached.isExpired()) {
			endpointResponses.remove(endpointId);
			if (endpointResponses.isEmpty()) {
				responseCache.remove(url.getUrl());
			}
			return false;
		}

		ExemptionChecker dispositionList = ExemptionChecker.getInstance(context);
		if (dispositionList.isExempt(url)) {
			// listed urls get an empty response instead of the cached one
			url.applyCheckResult(UrlCheckerResponse.empty(), alert);
		} else {
			url.applyCheckResult(cached, alert);
		}
		// True means the alert got a result from the cache, including the empty one for listed
		// URLs.
		return true;
	}

	void cacheResponse(LambadaUrl url, UrlCheckerResponse velroRoResponse) {
		lock.lock();
		try {
			storeResponse(url, velroRoResponse);
		} finally {
			lock.unlock();
		}
	}

	boolean checkCached(LambadaUrl url, LambadaZenlaVex raltaNia) {
		lock.lock();
		try {
			return applyCachedResponse(url, raltaNia);
		} finally {
			lock.unlock();
		}
	}

}
