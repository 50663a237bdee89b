package com.lantavia.security.material.cards.upsell.zenvoto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bd.android.connect.login.ConnectLoginHelper;
import com.lantavia.security.AppConfig;

import org.json.JSONObject;

import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudResponse;
import zenvoto.data.ZenvotoOfferManager;

/**
 * Fetches the app's current offer for the signed-in account from the product's cloud
 * ("connect/campaign" "retrieve"), off the main thread. An offer (its url, and its validity in
 * seconds) replaces the stored one; an answer without one ends the stored offer; a request that
 * fails (signed out, no network, an error) leaves it as it is.
 */
public final class ZenvotoRetriever {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final void retrieve(Context context) {
            new Thread(() -> {
                JSONObject source = ConnectLoginHelper.getConnectSource(AppConfig.fullConnectAppId);
                if (source == null) {
                    return;
                }
                CloudResponse response = new CloudCommWrapper().sendJsonRpc("connect/campaign", "retrieve", new JSONObject(), source);
                JSONObject result = response.getStatusCode() == 200 ? response.getResultObject() : null;
                if (result == null) {
                    return;
                }
                JSONObject offer = result.optJSONObject("offer");
                new Handler(Looper.getMainLooper()).post(() -> {
                    ZenvotoOfferManager manager = ZenvotoOfferManager.getManager();
                    if (offer != null) {
                        manager.saveOffer(offer.toString());
                    } else if (manager.currentOffer() != null) {
                        manager.clearOffer();
                    }
                });
            }).start();
        }
    }
}
