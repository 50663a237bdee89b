package com.lantavia.security.material.cards.upsell.zenvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import repository.SignedInApp;
import zenvoto.data.ZenvotoOfferManager;

/**
 * The current offer comes from the cloud on a retrieve request or a campaign push, and ends when
 * its validity is over.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenvotoOfferTest {

    @Test
    public void theCloudsOfferIsKeptUntilItsValidityEnds() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            ZenvotoOfferManager offers = ZenvotoOfferManager.getManager();
            app.cloud.publishOffer("https://localhost:47443/offers/spring", 3600);
            long asked = System.currentTimeMillis();
            app.context.sendBroadcast(new Intent("com.lantavia.security.REQUEST_RETRIEVE"));
            SignedInApp.waitFor(() -> offers.getOffer().getValue() != null);
            assertEquals("https://localhost:47443/offers/spring", offers.currentOffer().getUrl());

            // the offer ends an hour later: its alarm clears it
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm end = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if ("com.lantavia.security.action.OFFER_EXPIRED".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    end = alarm;
                }
            }
            assertEquals(asked + 3600_000, end.triggerAtTime, 5_000);
            end.operation.send();
            SignedInApp.waitFor(() -> offers.getOffer().getValue() == null);
            assertNull(offers.currentOffer());

            // a campaign push brings the cloud's next offer
            app.cloud.publishOffer("https://localhost:47443/offers/summer", 600);
            LocalBroadcastManager.getInstance(app.context).sendBroadcast(new Intent("com.lantavia.fcm.intent.RECEIVE")
                    .setData(Uri.parse("bdpush://com.lantavia.bms"))
                    .putExtra("app_fields", "{\"event\":\"campaign_changed\"}"));
            SignedInApp.waitFor(() -> offers.getOffer().getValue() != null);
            assertEquals("https://localhost:47443/offers/summer", offers.currentOffer().getUrl());
        }
    }
}
