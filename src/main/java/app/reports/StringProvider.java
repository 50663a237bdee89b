/*
 * Wraps a Context to build user-facing strings; the unsecured-Wi-Fi message inserts the network
 * name into a formatted string resource.
 */
package app.reports;

import android.content.Context;

import com.chilisecurity.security.R;

public final class StringProvider {

    private final Context context;

    public final String getUnsecuredWifiMessage(String wifiName) {
        String string = this.context.getString(R.string.stats_events_unsecured_wifi_connected, new Object[] {wifiName});
        return string;
    }

    public StringProvider(Context context) {
        this.context = context;
    }
}
