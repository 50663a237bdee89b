/*
 * Wraps the connect.global SharedPreferences file holding the app, service and activity ids and a
 * management-app flag. init must run before getInstance, which throws
 * UninitializedPropertyAccessException while no instance is stored; each init replaces the stored
 * instance.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectPrefs {
    private static ConnectPrefs instance;
    public static final Companion Companion = new Companion(null);


    private final SharedPreferences prefs;

    private ConnectPrefs(Context ctx) {
        this.prefs = ctx.getSharedPreferences("connect.global", 0);
    }

    /**
     * Public constructor taking a marker argument, used by Companion.init.
     */
    public ConnectPrefs(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    public static final ConnectPrefs getStoredInstance() {
        return instance;
    }

    public static final void setInstance(ConnectPrefs value) {
        instance = value;
    }

    public static final ConnectPrefs getInstance() {
        return Companion.getInstance();
    }

    public static final void init(Context context) {
        Companion.init(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ConnectPrefs getInstance() {
            ConnectPrefs prefs = ConnectPrefs.getStoredInstance();
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sInstance");
                prefs = null;
            }
            return prefs;
        }

        public final void init(Context ctx) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            ConnectPrefs.setInstance(new ConnectPrefs(ctx, null));
        }
    }

    /**
     * Removes every key in the file; apply writes to disk asynchronously.
     */
    public final void clear() {
        this.prefs.edit().clear().apply();
    }

    /**
     * Clears only the service id; the app id, activity id and flag stay.
     */
    public final void logout() {
        setServiceId(null);
    }

    /**
     * Unlike the other ids, a missing activity id reads as "" rather than null.
     */
    public final String getActivityId() {
        return this.prefs.getString("activity_id", "");
    }

    public final String getAppId() {
        return this.prefs.getString("app_id", null);
    }

    public final String getServiceId() {
        return this.prefs.getString("service_id", null);
    }

    public final boolean isManagementApp() {
        return this.prefs.getBoolean("management_app", false);
    }

    public final void setActivityId(String activityId) {
        this.prefs.edit().putString("activity_id", activityId).apply();
    }

    public final void setAppId(String appId) {
        // Unlike the other setters, appId must not be null.
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.prefs.edit().putString("app_id", appId).apply();
    }

    /**
     * Storing null removes the key, so getServiceId then returns null.
     */
    public final void setServiceId(String serviceId) {
        this.prefs.edit().putString("service_id", serviceId).apply();
    }

}
