/*
 * Fills in the hooks of ControlStageSyncBase for the scam alert feature: the request object,
 * server URL, endpoint, deduplication preferences name and period. Each server response goes whole
 * to ZenlaVexSettings, which also holds the period. A csPeriod in one response therefore changes
 * the value getPeriod returns afterwards.
 */
package zenlavex.config;

import com.lantavia.lambada.shared.context.AppContext;

import app.dispatch.BaseRequest;
import app.dispatch.Nameable;

import org.json.JSONObject;

import naming.ControlStageEndpoint;

import app.zenlavex.stats.ZenlaVexStatsJson;

import com.chilisecurity.security.R;

import sync.ControlStageSyncBase;

public class ZenlaVexControlStageSync extends ControlStageSyncBase {
    public static boolean isSyncEnabled() {
        // Returns a constant true, so isEnabled never turns this sync off.
        return true;
    }

    private final ZenlaVexSettings settings;

    public ZenlaVexControlStageSync(AppContext context, ZenlaVexSettings settings) {
        super(context);
        this.settings = settings;
    }

    //used to override the request
    @Override
    protected BaseRequest createRequest() {
        return new ZenlaVexStatsJson(context);
    }

    @Override
    protected String getBaseUrl() {
        return context.getString(R.string.scam_alert_server);
    }

    @Override
    protected long getPeriod() {
        // Read from settings on every call rather than cached here.
        return settings.getControlStagePeriod();
    }

    @Override
    protected Nameable getNameable() {
        return ControlStageEndpoint.INSTANCE;
    }

    @Override
    protected String getPreferencesName() {
        return "scam_alert_control_stage_deduplication_sp";
    }

    @Override
    protected void applyConfig(JSONObject response) {
        // All response handling, including error reporting, happens in ZenlaVexSettings.
        settings.applyServerConfig(response);
    }

    @Override
    protected boolean isEnabled() {
        return isSyncEnabled();
    }
}
