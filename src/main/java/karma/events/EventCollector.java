package karma.events;

import android.content.Context;

import com.bd.android.shared.BDUtils;
import com.lantavia.karma.cache.EventsDB;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import app.analytics2.CommonFields;
import app.eventlog.EventDao;
import app.network.ApiClient;
import app.network.ServiceApi;
import app.service.CircuitBreakerEvent;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * EventCollector is used to collect and store events in a local database, as well as
 * send them to the backend when available.
 *
 * @property isEnabled whether the EventCollector should be used
 */
public final class EventCollector {
    /**
     * Set during initializeWithFlag; reading it earlier through the companion throws.
     */
    @NotNull
    public static String bdProductVersion;

    private boolean isEnabled;
    private EventsRepository repository;

    /**
     * EventsRepository must already be initialized, since getInstance throws otherwise. The
     * collector also registers itself with gl.c_2.c().
     */
    public EventCollector(boolean isEnabled) {
        this.isEnabled = isEnabled;
        this.repository = EventsRepository.Companion.getInstance();
        gl.c_2.c().r(this);
    }

    public EventCollector(boolean isEnabled, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of the mask replaces the argument with true, so the no-argument constructor yields
        // an enabled collector.
        this((mask & 1) != 0 ? true : isEnabled);
    }

    public EventCollector() {
        this(false, 1, null);
    }

    public final boolean isEnabled() {
        return this.isEnabled;
    }

    public final void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    // region: public API


    /**
     * Store an event in the local database.
     */
    public final void storeEvent(String eventName, Map<String, ? extends Object> args, boolean ignoreEnabledFlag) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        // ignoreEnabledFlag lets a caller store while collection is disabled. The work is queued,
        // so this returns before the event is written.
        if (ignoreEnabledFlag || this.isEnabled) {
            EventsExecutor.runAsync(this.repository, new StoreEventTask(eventName, this, args));
        }
    }

    /**
     * If a connection can be established, send all the events stored in the database
     * to the backend.
     */
    public final void flush() {
        // There is no override flag here, so a disabled collector never flushes.
        if (this.isEnabled) {
            EventsExecutor.runAsync(this.repository, FlushTask.INSTANCE);
        }
    }

    /**
     * Attempt to send an event to the backend. If the backend is busy or can't be reached,
     * store the event so it can be sent during the next sync job.
     */
    public final void sendEvent(final String eventName, final Map<String, ? extends Object> args,
                                final boolean ignoreEnabledFlag) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        if (ignoreEnabledFlag || this.isEnabled) {
            // Both the send and any fallback store happen on an executor thread.
            EventsExecutor.runAsync(this.repository, new SendEventTask(eventName, this, args));
        }
    }


    /**
     * Listen for CircuitBreaker events and store them accordingly.
     */
    @gl.l_2
    public final void onCircuitBreakerEvent(final CircuitBreakerEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Map map = new LinkedHashMap();

        map.put("service", event.getService());
        map.put("report_type", "throttling");
        map.put("throttling", event.isThrottling() ? "enabled" : "disabled");
        // Errors are attached only while throttling is on and the event carries a list.
        if (event.isThrottling()) {
            if (event.getErrors() != null) {
                List<JsonObject> errors = event.getErrors();
                Intrinsics.checkNotNull(errors);
                map.put("errors", errors);
            }
        }

        // Logging follows the enabled flag.
        if(isEnabled()) {
            BDUtils.logDebug("ECManager", Intrinsics.stringPlus(
                    "m_cloud_guardian_report ", map));
        }

        // Mask 4 forces ignoreEnabledFlag to false, so nothing is stored while the collector is
        // disabled.
        storeEventDefault(this, "m_cloud_guardian_report", map,
                false, 4, null);
    }
    // endregion

    // region: helper methods
    private final Map addDefaultFields(final Map args) {
        Map result;
        // Works on a copy so adding the version never changes the caller's map; a null map starts
        // empty.
        result = args == null ? null : MapsKt.toMutableMap(args);
        result = result == null ? new LinkedHashMap() : result;
        Map defaultFields;
        defaultFields = result;

        // Overwrites any caller value under the same key. Throws if initializeWithFlag has not set
        // the version yet.
        defaultFields.put("bd_product_version", Companion.getBdProductVersion());

        return defaultFields;
    }
    // endregion

    // region: companion object
    public static final class EventCollectorCompanion {
        private EventCollectorCompanion() {
            // Singleton
        }

        /**
         * Read once when the companion class is initialized.
         */
        private static final int resId = ConfigResources.themeResId;

        public final int getResId() {
            return resId;
        }

        @NotNull
        public final String getBdProductVersion() {
            String str = bdProductVersion;
            if (str != null) {
                return str;
            }
            // The error names BD_PRODUCT_VERSION, not the field name.
            Intrinsics.throwUninitializedPropertyAccessException("BD_PRODUCT_VERSION");
            return null;
        }

        public final void setBdProductVersion(@NotNull String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            bdProductVersion = str;
        }

        /**
         * Init method used by hosting applications. Initialize all the modules that request
         * a reference to the application context, with staging disabled.
         *
         * @param resId Resource id of the XML configuration in use.
         */
        public final void initializeWithDefault(final Context context,
                                                final int resId) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Mask 4 makes staging false, so this path never enables staging.
            initializeWithFlagDefault(this, context, resId, false, 4, null);
        }

        /**
         * Initialization method used by hosting applications to trigger
         * all the other initialization methods.
         *
         * @param resId Resource id of the XML configuration in use.
         */
        public final void initializeWithFlag(final Context context,
                                             final int resId,
                                             final boolean staging) {
            // Order matters: the repository must exist before any EventCollector is built, and the
            // default config loads before the override so the override's entries win.
            Intrinsics.checkNotNullParameter(context, "context");
            String versionName = BDUtils.getRunningAppVersionName(context);
            Intrinsics.checkNotNullExpressionValue(versionName, "getRunningAppVersionName(context)");
            setBdProductVersion(versionName);

            EventsDB.Companion companion = EventsDB.companion;
            companion.initialize(context);

            EventsRepository.EventsRepositoryCompanion companion2 = EventsRepository.Companion;
            EventDao eventDao = companion.getInstance().eventDao();
            Object service = new ApiClient().getClient().create(ServiceApi.class);
            Intrinsics.checkNotNullExpressionValue(service, "ApiClient().getClient().\u2026e(ServiceApi::class.java)");
            // Only the first call creates the repository; later calls keep the first DAO and API.
            companion2.init(eventDao, (ServiceApi) service, context);

            KarmaConfig.KarmaConfigCompanion karmaConfigC = KarmaConfig.Companion;

            // Load the default karma config values.
            karmaConfigC.get(context).loadConfig(EventCollector.Companion.getResId());

            // Overwrite settings if new resource id is provided.
            if (resId != EventCollector.Companion.getResId()) {
                // A resource equal to the default is not parsed twice.
                karmaConfigC.get(context).loadConfig(resId);
            }

            // If no k_sensorName entry was loaded at all, getSensorName throws
            // UninitializedPropertyAccessException here instead of this RuntimeException.
            if (Intrinsics.areEqual(
                    karmaConfigC.getSensorName(),
                    "undefined")) {
                throw new RuntimeException("KARMA SDK not initialized."
                        + " Please provide a valid sensor_name");
            }

            CommonFields.Companion.setDefaultStaging(staging);

            CommonFields.Companion companion4 = CommonFields.Companion;
            // A display name of "undefined" is passed on as null. getBdDisplayName throws if no
            // k_bdDisplayName entry was loaded.
            companion4.init(context, karmaConfigC.getSensorName(),
                    Intrinsics.areEqual(karmaConfigC.getBdDisplayName(),
                            "undefined") ? null :
                            karmaConfigC.getBdDisplayName());
        }

        public static void initializeWithFlagDefault(EventCollectorCompanion companion, Context context, int resId,
                                                     boolean staging, int mask, Object unused) {
            // Bit 4 of the mask replaces staging with false, whatever was passed.
            if ((mask & 4) != 0) {
                staging = false;
            }

            companion.initializeWithFlag(context, resId, staging);
        }
    }
    // endregion

    @NotNull
    public static final EventCollectorCompanion Companion =
            new EventCollectorCompanion();

    public static final void initializeWithDefault(Context context, int resId) {
        Companion.initializeWithDefault(context, resId);
    }

    public static void storeEventDefault(EventCollector collector, String eventName, Map args,
                                         boolean ignoreEnabledFlag, int mask, Object unused) {
        // Bit 4 of the mask replaces ignoreEnabledFlag with false.
        if ((mask & 4) != 0) {
            ignoreEnabledFlag = false;
        }

        collector.storeEvent(eventName, args, ignoreEnabledFlag);
    }

    /**
     * Static bridge so the task classes can reach the private helper.
     */
    public static final Map withDefaultFields(EventCollector collector, Map args) {
        return collector.addDefaultFields(args);
    }
}
