/*
 * A broadcast receiver that calls ZenvotoRetriever.retrieve for two kinds of intents: local push
 * broadcasts whose app_fields JSON names the campaign_changed event, and the app's
 * retrieve-request broadcast. registerReceivers registers one instance for both, the push filter
 * through LocalBroadcastManager and the request through the context. It also stores the crash
 * reporter in a static field that all instances share.
 */
package com.lantavia.security.material.cards.upsell.zenvoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bd.android.shared.crash.ICrashReporter;
import com.lantavia.security.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZenvotoReceiver extends BroadcastReceiver {
	public static final Companion Companion = new Companion();
	private static ICrashReporter mReporter;

	/**
	 * Returns false when the extras, app_fields or a matching event value are missing. Malformed
	 * JSON is rethrown unchecked and escapes onReceive.
	 */
	private final boolean isCampaignChanged(Intent intent) {
		try {
			BaseBundle extras = intent.getExtras();
			if (extras == null) {
				return false;
			}
			String appFields = extras.getString("app_fields");
			if (appFields == null) {
				return false;
			}
			String optString = new JSONObject(appFields).optString("event");
			if (optString == null) {
				return false;
			}
			return optString.equals("campaign_changed");
		} catch (JSONException e) {
			throw rethrow(e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		// Both actions need a non-null context, and any other action is ignored.
		if (action.equals("com.lantavia.fcm.intent.RECEIVE")) {
			if (!isCampaignChanged(intent) || context == null) {
				return;
			}
			ZenvotoRetriever.Companion.retrieve(context);
			return;
		}
		if (!action.equals("com.lantavia.security.REQUEST_RETRIEVE") || context == null) {
			return;
		}
		ZenvotoRetriever.Companion.retrieve(context);
	}

	public static final ICrashReporter getReporter() {
		return mReporter;
	}

	public static final void setReporter(ICrashReporter antitheftCallback) {
		mReporter = antitheftCallback;
	}

	public static final void registerReceivers(Context context, ICrashReporter crashReporter) {
		Companion.registerReceivers(context, crashReporter);
	}

	// Rethrows a checked exception unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * Returns the static reporter, which stays null until registerReceivers or setReporter has
		 * run.
		 */
		public final ICrashReporter requireReporter() {
			return ZenvotoReceiver.getReporter();
		}

		public final void registerReceivers(Context context, ICrashReporter crashReporter) {
			ZenvotoReceiver zenvotoReceiver = new ZenvotoReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.lantavia.fcm.intent.RECEIVE");
			intentFilter.addDataScheme("bdpush");
			// Push intents match only with the bdpush scheme and an authority equal to the
			// configured app id, on any port.
			intentFilter.addDataAuthority(AppConfig.fullConnectAppId, null);
			LocalBroadcastManager.getInstance(context).registerReceiver(zenvotoReceiver, intentFilter);
			// Android 14 refuses a receiver of the app's own broadcasts registered without an export flag.
			IntentFilter retrieve = new IntentFilter("com.lantavia.security.REQUEST_RETRIEVE");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				context.registerReceiver(zenvotoReceiver, retrieve, Context.RECEIVER_NOT_EXPORTED);
			else
				context.registerReceiver(zenvotoReceiver, retrieve);
			// The reporter is stored only after both registrations, so a broadcast delivered in
			// between sees the earlier value.
			ZenvotoReceiver.setReporter(crashReporter);
		}
	}
}
