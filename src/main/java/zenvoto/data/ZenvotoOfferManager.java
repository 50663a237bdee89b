/*
 * Keeps at most one offer, stored as JSON in settings and mirrored in an event LiveData for
 * observers. getOrCreate builds the shared manager once, drops an expired stored offer and
 * publishes what remains. saveOffer stamps an expiry on incoming JSON, stores it, schedules the
 * expiry alarm, and posts card refreshes and a delayed storage check to the main thread.
 * clearOffer empties both copies. A subscription observer fires the offer alarm when the license's
 * days left rise.
 */
package zenvoto.data;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.bd.android.shared.BDUtils;
import com.lantavia.security.AlarmReceiver;
import com.lantavia.security.AppConfig;
import com.lantavia.security.BDApplication;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.material.cards.upsell.zenvoto.ZenvotoReceiver;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import time.Clock;

import kotlin.LazyKt;

import livedata.EventLiveData;

import app.attrs.AppServices;

import kotlin.jvm.internal.Intrinsics;

public class ZenvotoOfferManager {
    public static final ZenvotoOfferManager.Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
    /**
     * Volatile so the unlocked first read in getOrCreate sees a fully built manager.
     */
    private static volatile ZenvotoOfferManager instance;
    /**
     * Lazy, so one Gson is made on first parse or serialize and then reused.
     */
    private static final kotlin.Lazy<Gson> gsonLazy = LazyKt.lazy(GsonFactory.INSTANCE);
    private final EventLiveData<ZenvotoData> offerData = new EventLiveData<>();
    /**
     * Same object as offerData, exposed only through the read-only LiveData type.
     */
    private final LiveData<ZenvotoData> offer;
    /**
     * Days left at the latest scheduleRecheck, the baseline for onDaysUpdate.
     */
    private int lastDays;

    public ZenvotoOfferManager() {
        this.offer = this.offerData;
    }

    /**
     * Reads settings on each call rather than the LiveData; null when nothing is stored.
     */
    public ZenvotoData currentOffer() {
        String s = AppServices.getSettings().getZenvotoOffer();
        return s != null?parseOffer(s):null;
    }

    public final LiveData<ZenvotoData> getOffer() {
        return this.offer;
    }

    /**
     * Clears the LiveData first and then storage, and posts the card refresh to the main looper so
     * it runs after this call returns.
     */
    public final void clearOffer() {
        this.offerData.update(null);
        AppServices.getSettings().setZenvotoOffer((String)null);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = () -> ZenvotoOfferManager.syncOffers();
        handler.post(r);
    }

    /**
     * Expects JSON of the offer. Any exception in these steps, for example from parsing, is
     * caught, and both the raw data and the error are reported.
     */
    public final void saveOffer(String data) {

        try {

            ZenvotoData newOffer = parseOffer(data);

            // Validity is taken as seconds: 3600 becomes 3,600,000 ms, so the expiry is now plus
            // one hour in the clock's units.
            long offerCountDown = TimeUnit.SECONDS.toMillis(newOffer.getValidity());

            newOffer.setExpiryDate(Clock.now() + offerCountDown);

            this.offerData.update(newOffer);
            AppServices.getSettings().setZenvotoOffer(serializeOffer(newOffer));

            AlarmReceiver.scheduleOfferExpiry(offerCountDown);

            // Checks the stored offer right after saving.
            if (AppServices.getSettings().getZenvotoOffer() == null) {
                // Reports both an error and a message when the readback is null, then carries on
                // scheduling.
                ZenvotoReceiver.Companion receiverCompanion = ZenvotoReceiver.Companion;
                RuntimeException error = new RuntimeException("offer not saved in sharedPrefs before postDelayed -> possible FIX in BMS-3848");
                BDUtils.reportError(receiverCompanion.requireReporter(), error);
                BDUtils.reportMessage(receiverCompanion.requireReporter(), "offer not saved in sharedPrefs before postDelayed");
            }

            Handler handler = new Handler(Looper.getMainLooper());
            Runnable task = () -> ZenvotoOfferManager.checkOfferSaved();
            // The storage check runs 15 seconds later on the main thread, and the card refresh
            // just below is posted without delay.
            handler.postDelayed(task, TimeUnit.SECONDS.toMillis(15L));
            handler = new Handler(Looper.getMainLooper());
            task = () -> ZenvotoOfferManager.syncOffersDelayed();
            handler.post(task);
            this.scheduleRecheck();

        } catch (Exception e) {
            ZenvotoReceiver.Companion receiverCompanion = ZenvotoReceiver.Companion;
            BDUtils.reportMessage(receiverCompanion.requireReporter(), "Data received: " + data);
            BDUtils.reportError(receiverCompanion.requireReporter(), e);
        }
    }

    /**
     * Removes an expired offer from settings only and leaves the LiveData alone. checkNotNull
     * throws if the stored offer has no expiry. With expiry 1000, a now of 1001 clears the offer,
     * and a now of 1000 keeps it.
     */
    private final void clearExpiredOffer() {
        String s = AppServices.getSettings().getZenvotoOffer();
        if(s != null) {
            ZenvotoData data = this.parseOffer(s);
            if(data != null) {
                long now = Clock.now();
                Long offerExpiryDate = data.getExpiryDate();
                Intrinsics.checkNotNull(offerExpiryDate);
                boolean isExpired =  now > offerExpiryDate.longValue();
                // Non-null only when expired, which decides the removal just below.
                ZenvotoData offerData = isExpired ? data : null;
                if(offerData != null) {
                    AppServices.getSettings().setZenvotoOffer((String)null);
                }
            }
        }

    }

    private final void scheduleRecheck() {
        this.lastDays = AppServices.getLicenseInfo().getDaysLeft();
        ZenvotoOfferManager mgr = ZenvotoOfferManager.this;
        // The listener receives the event code and value and passes them to onDaysUpdate with the
        // captured manager.
        AppServices.getSubscriptionManager().addObserver(AppConfig.fullConnectAppId, (appServicesEvent, value) -> {
            ZenvotoOfferManager.onDaysUpdate(mgr, appServicesEvent, value);
        });
    }

    private final ZenvotoData parseOffer(String json) {
        return (ZenvotoData)Companion.getGson(Companion).fromJson(json, ZenvotoData.class);
    }

    private final String serializeOffer(ZenvotoData data) {
        return Companion.getGson(Companion).toJson(data);
    }

    /**
     * Refreshes the card list, and so does syncOffersDelayed; they differ only in the caller that
     * posts them.
     */
    private static final void syncOffers() {
        AppServices.getCardManager().refreshCardList();
    }

    private static final void syncOffersDelayed() {
        AppServices.getCardManager().refreshCardList();
    }

    // Re-checks the offer when the license's remaining days grow
    private static final void onDaysUpdate(ZenvotoOfferManager this$0, int event, String values) {
        ZenvotoData offer = this$0.currentOffer();
        if(offer != null) {
            // Only event 2000 counts. lastDays is not updated here, so with lastDays 3, each later
            // event 2000 while days left stays above 3 fires the alarm again.
            if(event == 2000 && this$0.lastDays < AppServices.getLicenseInfo().getDaysLeft()) {
                this$0.scheduleAlarm();
            }
        }

    }

    /**
     * Reports an error if the offer is gone 15 seconds after saving, then refreshes the offer
     * state in either case.
     */
    private static final void checkOfferSaved() {
        if(AppServices.getSettings().getZenvotoOffer() == null) {
            ZenvotoReceiver.Companion receiverCompanion = ZenvotoReceiver.Companion;
            RuntimeException error = new RuntimeException("offer not saved in sharedPrefs after postDelayed");
            BDUtils.reportError(receiverCompanion.requireReporter(), error);
        }

        FeatureUtils.refreshOfferState(BDApplication.instance);
    }

    public final void scheduleAlarm() {
        AlarmReceiver.fireOfferAlarm();
    }

    /**
     * Static bridges that let the Companion reach private members and state.
     */
    public static final void expireOffer(ZenvotoOfferManager manager) {
        manager.clearExpiredOffer();
    }

    public static final ZenvotoData parseOfferFor(ZenvotoOfferManager manager, String json) {
        return manager.parseOffer(json);
    }

    public static final kotlin.Lazy getGsonLazy() {
        return gsonLazy;
    }

    public static final ZenvotoOfferManager getInstance() {
        return instance;
    }

    public static final EventLiveData getOfferData(ZenvotoOfferManager manager) {
        return manager.offerData;
    }

    public static final void setInstance(ZenvotoOfferManager manager) {
        instance = manager;
    }

    public static final ZenvotoOfferManager getManager() {
        return Companion.getOrCreate();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Double-checked locking on the Companion object. The expired offer is cleared before
         * storage is read, so only a live offer is published, and the instance is set only after
         * its LiveData has been seeded.
         */
        public final ZenvotoOfferManager getOrCreate() {
            ZenvotoOfferManager manager = ZenvotoOfferManager.getInstance();
            if(manager == null) {
                synchronized(this) {
                    manager = ZenvotoOfferManager.getInstance();
                    if(manager == null) {
                        ZenvotoOfferManager created = new ZenvotoOfferManager();
                        ZenvotoOfferManager.expireOffer(created);
                        String s = AppServices.getSettings().getZenvotoOffer();
                        if(s != null) {
                            ZenvotoData data = ZenvotoOfferManager.parseOfferFor(created, s);
                            ZenvotoOfferManager.getOfferData(created).update(data);
                        }

                        ZenvotoOfferManager.setInstance(created);
                        manager = created;
                    }
                }
            }

            return manager;
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Resolves the shared lazy Gson, creating it on the first call.
         */
        private final Gson getGson() {
            return (Gson)ZenvotoOfferManager.getGsonLazy().getValue();
        }

        public static final Gson getGson(ZenvotoOfferManager.Companion $this) {
            return $this.getGson();
        }
    }

}
